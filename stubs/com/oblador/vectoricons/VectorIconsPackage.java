// Stand-in for react-native-vector-icons's package (see README, stubs/): its work is reachable only from JS,
// so it adds no module.
package com.oblador.vectoricons;

import com.facebook.react.ReactPackage;

public class VectorIconsPackage implements ReactPackage {
}
