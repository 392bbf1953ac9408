// Stand-in for react-native-svg's package (see README, stubs/): its work is reachable only from JS,
// so it adds no module.
package com.horcrux.svg;

import com.facebook.react.ReactPackage;

public class SvgPackage implements ReactPackage {
}
