// Stand-in for react-native-view-shot's package (see README, stubs/): its work is reachable only from JS,
// so it adds no module.
package fr.greweb.reactnativeviewshot;

import com.facebook.react.ReactPackage;

public class RNViewShotPackage implements ReactPackage {
}
