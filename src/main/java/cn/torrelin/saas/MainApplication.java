/*
 * Owns the app's single React Native host, set up with this app's key, secret, main component name
 * and one added package. React only starts after consent: onCreate calls initReact just when the
 * RNStorage preference private is the string true, and initReact loads native libraries before the
 * host starts its update service. The static instance is kept so other code can reach the host.
 */
package cn.torrelin.saas;

import android.app.Application;
import android.content.Context;

import androidx.annotation.Nullable;

import cn.i9i9.reactlib.RNReactNativeHost;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.soloader.SoLoader;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
    private static final String APP_KEY = "saas";
    private static final String APP_SECRET = "saas-secret";
    private static final String MAIN_COMPONENT_NAME = "saas";

    private static MainApplication application;

    private final RNReactNativeHost mReactNativeHost = new RNReactNativeHost(this, BuildConfig.DEBUG) {
        @Override
        protected String getAppKey() {
            return APP_KEY;
        }

        @Override
        protected String getAppSecret() {
            return APP_SECRET;
        }

        @Nullable
        @Override
        protected String getMainComponentName() {
            return MAIN_COMPONENT_NAME;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // The list from super must be mutable for add to work; the added package comes after
            // the defaults.
            List<ReactPackage> packageList = super.getPackages();
            // The app's own RNDeviceInfos replaces the library's module of that name.
            packageList.add(new ReactPackage() {
                @Override
                public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                    return Arrays.<NativeModule>asList(new RNDeviceInfoModule(reactContext));
                }
            });
            return packageList;
        }
    };

    public static MainApplication getApplication() {
        return application;
    }

    @Override
    public RNReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // A missing preference gives null, so equals is false and React stays off until something
        // calls initReact.
        if ("true".equals(getSharedPreferences("RNStorage", Context.MODE_PRIVATE).getString("private", null))) {
            initReact();
        }
    }

    /**
     * Loads the native libraries, then starts the bundle update check.
     */
    public void initReact() {
        SoLoader.init(this, false);
        // Each call starts the service again, which lets BundleUpdateTest run a second check.
        mReactNativeHost.startService(this);
    }
}
