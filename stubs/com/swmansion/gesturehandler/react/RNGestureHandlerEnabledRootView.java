// Stand-in for react-native-gesture-handler's root view (see README, stubs/): gestures reach
// only JS, so it is a plain ReactRootView.
package com.swmansion.gesturehandler.react;

import android.content.Context;

import com.facebook.react.ReactRootView;

public class RNGestureHandlerEnabledRootView extends ReactRootView {
    public RNGestureHandlerEnabledRootView(Context context) {
        super(context);
    }
}
