// Stand-in for @react-native-community/slider's package (see README, stubs/): its work is reachable only from JS,
// so it adds no module.
package com.reactnativecommunity.slider;

import com.facebook.react.ReactPackage;

public class ReactSliderPackage implements ReactPackage {
}
