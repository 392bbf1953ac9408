// Stand-in for @react-native-community/art's package (see README, stubs/): its work is reachable only from JS,
// so it adds no module.
package com.reactnativecommunity.art;

import com.facebook.react.ReactPackage;

public class ARTPackage implements ReactPackage {
}
