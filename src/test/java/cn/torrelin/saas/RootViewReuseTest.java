/*
 * Exercises reactlib's two ways of keeping React root views across activities under Robolectric.
 * ReactViewCache is a singleton that hosts one gesture-handler root view on the application host's
 * instance manager and moves it between MainActivity instances. ReactNativePreLoader keeps one
 * root view per URL. Each test drives activity create and destroy and checks the view's parent,
 * module name and manager after each step.
 */
package cn.torrelin.saas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import cn.i9i9.reactlib.RNReactNativeHost;
import cn.i9i9.reactlib.ReactNativePreLoader;
import cn.i9i9.reactlib.ReactViewCache;

import com.facebook.react.ReactRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The library's root view reuse, called from activities against MainApplication's host.
 */
@RunWith(RobolectricTestRunner.class)
public class RootViewReuseTest {
    /**
     * android.R.id.content is the frame that setContentView fills, so a view attached by the cache
     * has this as its parent.
     */
    private static ViewGroup content(MainActivity activity) {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void viewCacheReattachesItsRootViewAndRebootsOnlyWhileDetached() {
        RNReactNativeHost host = MainApplication.getApplication().getReactNativeHost();
        ReactViewCache cache = ReactViewCache.instance();
        assertSame(cache, ReactViewCache.instance());

        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        // onCreate gives true here because the cache has no root view yet; a later activity gets
        // false and the same view.
        assertTrue(cache.onCreate(first));
        ReactRootView view = cache.getReactRootView();
        assertTrue(view instanceof RNGestureHandlerEnabledRootView);
        assertSame(content(first), view.getParent());
        assertSame(host.getReactInstanceManager(), cache.getReactInstanceManager());
        // While the view is still attached, rebootManager leaves it unstarted, so its module name
        // stays null.
        cache.rebootManager(first.getApplication());
        assertNull(view.getJSModuleName());

        cache.onDestroy(first);
        assertNull(view.getParent());
        // Once onDestroy has detached the view, rebootManager starts it as the "saas" app on the
        // host's current manager.
        cache.rebootManager(first.getApplication());
        assertEquals("saas", view.getJSModuleName());
        assertSame(host.getReactInstanceManager(), view.getReactInstanceManager());

        MainActivity second = Robolectric.setupActivity(MainActivity.class);
        assertFalse(cache.onCreate(second));
        assertSame(view, cache.getReactRootView());
        assertSame(content(second), view.getParent());
    }

    @Test
    public void preLoaderKeepsOneRootViewPerUrl() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A second preLoad with the same URL returns the cached view, and a different URL builds a
        // separate one.
        ReactRootView view = ReactNativePreLoader.preLoad(activity, "page/a");
        assertSame(view, ReactNativePreLoader.preLoad(activity, "page/a"));
        assertNotSame(view, ReactNativePreLoader.preLoad(activity, "page/b"));
        assertSame(view, ReactNativePreLoader.getReactRootView("page/a"));

        content(activity).addView(view);
        // detachView removes the view from its parent but keeps it in the cache under its URL.
        ReactNativePreLoader.detachView("page/a");
        assertNull(view.getParent());
        assertSame(view, ReactNativePreLoader.getReactRootView("page/a"));

        // An unknown URL does not throw; it only writes a log entry under the ReactNativePreLoader
        // tag.
        ReactNativePreLoader.detachView("page/unknown");
        assertFalse(ShadowLog.getLogsForTag("ReactNativePreLoader").isEmpty());
    }
}
