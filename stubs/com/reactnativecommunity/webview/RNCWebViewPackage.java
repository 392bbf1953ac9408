// Stand-in for react-native-webview's package (see README, stubs/): its work is reachable only from JS,
// so it adds no module.
package com.reactnativecommunity.webview;

import com.facebook.react.ReactPackage;

public class RNCWebViewPackage implements ReactPackage {
}
