// Stand-in for React Native's MainReactPackage (see README, stubs/): its modules serve JS alone, so the
// stand-in adds none.
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

public class MainReactPackage implements ReactPackage {
}
