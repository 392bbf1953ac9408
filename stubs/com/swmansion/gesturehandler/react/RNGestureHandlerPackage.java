// Stand-in for react-native-gesture-handler's package (see README, stubs/): its work is reachable only from JS,
// so it adds no module.
package com.swmansion.gesturehandler.react;

import com.facebook.react.ReactPackage;

public class RNGestureHandlerPackage implements ReactPackage {
}
