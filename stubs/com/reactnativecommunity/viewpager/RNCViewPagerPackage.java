// Stand-in for @react-native-community/viewpager's package (see README, stubs/): its work is reachable only from JS,
// so it adds no module.
package com.reactnativecommunity.viewpager;

import com.facebook.react.ReactPackage;

public class RNCViewPagerPackage implements ReactPackage {
}
