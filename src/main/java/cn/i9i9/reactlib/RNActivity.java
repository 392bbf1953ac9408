/*
 * Hosts the React Native screen under a white loading overlay and removes the overlay when the
 * "jsLoaded" event arrives, making the window background transparent five seconds after that. If
 * no event arrives within five seconds, the activity posts "jsLoaded" itself. It also forces the
 * font scale back to 1.
 */
package cn.i9i9.reactlib;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import cn.i9i9.model.LiveEventBus;

import com.facebook.react.ReactActivityDelegate;
import com.gyf.immersionbar.ImmersionBar;

public class RNActivity extends com.facebook.react.ReactActivity {
    /**
     * Five-second fallback that posts the same event the native module sends; it must stay the
     * same instance so removeCallbacks can cancel it.
     */
    private Runnable runnable = () -> LiveEventBus.get().with("jsLoaded", String.class).post("jsLoaded");
    private View progressView;

    @Nullable
    @Override
    protected String getMainComponentName() {
        return "";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegateImpl(this, getMainComponentName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ImmersionBar.with(this).init();
        final ViewGroup container = getWindow().getDecorView().findViewById(android.R.id.content);
        // Inflated with attachToRoot false so the container's layout params apply, then added by
        // hand.
        progressView = getLayoutInflater().inflate(R.layout.loading_white_layout, container, false);
        container.addView(progressView);
        super.onCreate(savedInstanceState);
        LiveEventBus.get().with("jsLoaded", String.class).observe(this, x -> {
            LogUtil.print("=================> js loaded");
            container.postDelayed(() -> setBackground(), 5000);
            // Cancels the pending fallback so it cannot post a second event after the real one.
            container.removeCallbacks(runnable);
            container.removeView(progressView);
            progressView = null;
        });

        container.postDelayed(runnable, 5000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 统一禁止字体缩放
        if (newConfig.fontScale != 1) {
            // Called only for its side effect of resetting the resource configuration before the
            // superclass handles the change.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Resets the whole configuration to defaults, which puts fontScale back to 1, whenever the
        // scale differs from 1.
        if (resources.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
        return resources;
    }

    protected void setBackground() {
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
