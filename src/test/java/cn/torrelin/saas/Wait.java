package cn.torrelin.saas;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Test helpers: waiting for work on other threads while the main looper runs, and a promise
 * that keeps its answer.
 */
final class Wait {
    private Wait() {
    }

    static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    /** Lets background work settle, then runs what it posted to the main thread. */
    static void settle() throws InterruptedException {
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls a module method as JS does and returns its promise's answer. */
    static Answer call(Consumer<Promise> method) {
        Answer answer = new Answer();
        method.accept(answer.promise);
        return answer;
    }

    static final class Answer {
        Object resolved;
        Throwable rejected;
        final Promise promise = new PromiseImpl(args -> resolved = args[0], args -> rejected = (Throwable) args[0]);
    }
}
