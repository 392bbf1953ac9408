// Stand-in for react-native-image-marker's package (see README, stubs/): its work is reachable only from JS,
// so it adds no module.
package com.jimmydaddy.imagemarker;

import com.facebook.react.ReactPackage;

public class ImageMarkerPackage implements ReactPackage {
}
