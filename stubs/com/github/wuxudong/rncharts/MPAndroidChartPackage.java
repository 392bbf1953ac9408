// Stand-in for react-native-charts-wrapper's package (see README, stubs/): its work is reachable only from JS,
// so it adds no module.
package com.github.wuxudong.rncharts;

import com.facebook.react.ReactPackage;

public class MPAndroidChartPackage implements ReactPackage {
}
