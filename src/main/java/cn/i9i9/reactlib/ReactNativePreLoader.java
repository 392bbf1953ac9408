/*
 * Keeps one gesture-handler root view per URL in a static map so a view can be created ahead of
 * time and reused. preLoad returns the cached view or creates one with the given activity, and
 * detachView removes a cached view from its current parent.
 */
package cn.i9i9.reactlib;

import android.app.Activity;
import android.util.ArrayMap;
import android.util.Log;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import java.util.Map;

public class ReactNativePreLoader {
    private static final Map<String,ReactRootView> CACHE = new ArrayMap<>();


    public static synchronized ReactRootView preLoad(Activity context, String url){
        ReactRootView view = CACHE.get(url);
        if (view != null ){
            return view;
        }
        RNGestureHandlerEnabledRootView rootView  = new RNGestureHandlerEnabledRootView(context);
        CACHE.put(url, rootView);
        return rootView;

    }

    public static ReactRootView getReactRootView(String url){
        return CACHE.get(url);
    }

    public static void detachView(String url){

        try {
            ReactRootView rootView  =  getReactRootView(url);
            ViewGroup viewGroup  =  (ViewGroup)rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        } catch (Throwable throwable) {
            // An unknown URL yields a null view, and the resulting exception is only logged.
            Log.e("ReactNativePreLoader",throwable.getMessage());
        }
    }
}
