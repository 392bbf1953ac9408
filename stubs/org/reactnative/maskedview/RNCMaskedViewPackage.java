// Stand-in for @react-native-community/masked-view's package (see README, stubs/): its work is reachable only from JS,
// so it adds no module.
package org.reactnative.maskedview;

import com.facebook.react.ReactPackage;

public class RNCMaskedViewPackage implements ReactPackage {
}
