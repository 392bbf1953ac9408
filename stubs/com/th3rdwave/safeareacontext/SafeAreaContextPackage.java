// Stand-in for react-native-safe-area-context's package (see README, stubs/): its work is reachable only from JS,
// so it adds no module.
package com.th3rdwave.safeareacontext;

import com.facebook.react.ReactPackage;

public class SafeAreaContextPackage implements ReactPackage {
}
