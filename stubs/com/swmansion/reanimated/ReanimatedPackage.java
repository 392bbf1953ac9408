// Stand-in for react-native-reanimated's package (see README, stubs/): its work is reachable only from JS,
// so it adds no module.
package com.swmansion.reanimated;

import com.facebook.react.ReactPackage;

public class ReanimatedPackage implements ReactPackage {
}
