/*
 * Gives each string key one shared LiveData channel whose wrapped observers skip the value already
 * held when they register, using a post counter bumped on the main thread to tell fresh posts from
 * LiveData's replay.
 */
package cn.i9i9.model;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * Keyed event channels. post() may be called from any thread and is delivered on the main thread;
 * an observer gets only what is posted after it registered, while its owner is started.
 */
public class LiveEventBus {
    private static final LiveEventBus INSTANCE = new LiveEventBus();
    private final Map<String, Channel<?>> channels = new HashMap<>();

    public static LiveEventBus get() {
        return INSTANCE;
    }

    /**
     * Synchronized so two threads asking for a new key get one channel; the type is not stored, so
     * the first call for a key decides the instance.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> Channel<T> with(String key, Class<T> type) {
        Channel<?> channel = channels.get(key);
        if (channel == null) {
            channel = new Channel<T>();
            channels.put(key, channel);
        }
        return (Channel<T>) channel;
    }

    public static class Channel<T> extends MutableLiveData<T> {
        private int posted;

        public void post(T value) {
            new Handler(Looper.getMainLooper()).post(() -> {
                // Must come before setValue, which dispatches at once; otherwise each wrapper
                // would see posted equal to seen and drop the value.
                posted++;
                setValue(value);
            });
        }

        @Override
        public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
            final int since = posted;
            super.observe(owner, new Observer<T>() {
                private int seen = since;

                @Override
                public void onChanged(T value) {
                    // Registering after two posts sets seen to 2, so the replay of the second
                    // value is skipped; the third post makes posted 3 and is delivered.
                    if (posted > seen) {
                        seen = posted;
                        observer.onChanged(value);
                    }
                }
            });
        }
    }
}
