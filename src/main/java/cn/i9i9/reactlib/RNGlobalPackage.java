/*
 * Gives React Native one native module, a new RNGlobalModule for the application context passed in
 * each time modules are requested.
 */
package cn.i9i9.reactlib;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

public class RNGlobalPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new RNGlobalModule(reactContext));
    }
}
