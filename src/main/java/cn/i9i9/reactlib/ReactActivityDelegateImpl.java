/*
 * Adapts React Native's activity delegate to this library: the component name always comes from
 * the host, which must be an RNReactNativeHost, the root view supports gesture handling, and
 * launch options are the intent extras only when a "url" extra is present, otherwise null.
 */
package cn.i9i9.reactlib;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

public class ReactActivityDelegateImpl extends ReactActivityDelegate {
    @Nullable
    @Override
    public String getMainComponentName() {
        // The name given to the constructor is not used here.
        return ((RNReactNativeHost)getReactNativeHost()).getMainComponentName();
    }

    @Override
    protected ReactRootView createRootView() {
        return new RNGestureHandlerEnabledRootView(getPlainActivity());
    }

    public ReactActivityDelegateImpl(com.facebook.react.ReactActivity activity, @Nullable String mainComponentName) {
        super(activity, mainComponentName);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    protected Bundle getLaunchOptions() {
        if (getPlainActivity().getIntent().hasExtra("url")) {
            return getPlainActivity().getIntent().getExtras();
        }
        return null;
    }
}
