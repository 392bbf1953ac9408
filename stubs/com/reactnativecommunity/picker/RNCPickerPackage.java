// Stand-in for @react-native-community/picker's package (see README, stubs/): its work is reachable only from JS,
// so it adds no module.
package com.reactnativecommunity.picker;

import com.facebook.react.ReactPackage;

public class RNCPickerPackage implements ReactPackage {
}
