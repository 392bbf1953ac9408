// Stand-in for @react-native-community/async-storage's package (see README, stubs/): its work is reachable only from JS,
// so it adds no module.
package com.reactnativecommunity.asyncstorage;

import com.facebook.react.ReactPackage;

public class AsyncStoragePackage implements ReactPackage {
}
