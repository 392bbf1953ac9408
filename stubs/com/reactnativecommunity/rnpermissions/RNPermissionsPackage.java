// Stand-in for react-native-permissions's package (see README, stubs/): its work is reachable only from JS,
// so it adds no module.
package com.reactnativecommunity.rnpermissions;

import com.facebook.react.ReactPackage;

public class RNPermissionsPackage implements ReactPackage {
}
