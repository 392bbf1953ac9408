// Stand-in for @react-native-community/cameraroll's package (see README, stubs/): its work is reachable only from JS,
// so it adds no module.
package com.reactnativecommunity.cameraroll;

import com.facebook.react.ReactPackage;

public class CameraRollPackage implements ReactPackage {
}
