// Stand-in for react-native-screens's package (see README, stubs/): its work is reachable only from JS,
// so it adds no module.
package com.swmansion.rnscreens;

import com.facebook.react.ReactPackage;

public class RNScreensPackage implements ReactPackage {
}
