// Stand-in for react-native-crypto's package (see README, stubs/): its work is reachable only from JS,
// so it adds no module.
package com.pedrouid.crypto;

import com.facebook.react.ReactPackage;

public class RCTCryptoPackage implements ReactPackage {
}
