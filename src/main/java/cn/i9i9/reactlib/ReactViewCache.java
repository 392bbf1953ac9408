/*
 * Holds a single root view and instance manager in a lazily created singleton so a React screen
 * can be carried across activities. onCreate resets the application host's manager, then attaches
 * the cached root view to the activity's content, creating a new view when there is none or it is
 * still attached elsewhere; onDestroy empties the content and reports the host destroyed without
 * destroying the manager. rebootManager restarts a detached view on a fresh manager from the host.
 * The application must implement ReactApplication with an RNReactNativeHost.
 */
package cn.i9i9.reactlib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.i9i9.reactlib.oss.RNAliyunOssPackage;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.github.wuxudong.rncharts.MPAndroidChartPackage;
import com.horcrux.svg.SvgPackage;
import com.reactnativecommunity.art.ARTPackage;
import com.reactnativecommunity.rnpermissions.RNPermissionsPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;
import com.swmansion.rnscreens.RNScreensPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;

import java.util.Arrays;

import org.unimodules.adapters.react.ModuleRegistryAdapter;
import org.unimodules.adapters.react.ReactModuleRegistryProvider;
import org.unimodules.core.interfaces.SingletonModule;

public class ReactViewCache {

    /**
     * Unimodules from BasePackageList with no singleton modules, wrapped by the adapter added last
     * in initManager.
     */
    private final ReactModuleRegistryProvider mModuleRegistryProvider = new ReactModuleRegistryProvider(
            (new BasePackageList()).getPackageList(),
            Arrays.<SingletonModule>asList(
            )
    );

    private ReactViewCache( ) {
    }
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }


    public ReactRootView getReactRootView() {
        return mReactRootView;
    }

    private ReactViewCache(Application context){

        // SoLoader must be initialised before React Native native code runs.
        SoLoader.init(context,false);

    }

    /**
     * Replaces any previous view with one bound to the given activity.
     */
    private  void initView(Activity context) {
        mReactRootView = new RNGestureHandlerEnabledRootView(context);
    }

    private void initManager(Context context) {
        // Builds a manager with its own fixed package list, separate from the host's;
        // mReactRootView must already exist because it is started at the end.
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder().setJSMainModulePath("index")
                .addPackage(new MainReactPackage())
                .addPackage(new SafeAreaContextPackage())
                .addPackage( new ARTPackage())
        .addPackage(new RNPermissionsPackage())
        .addPackage(new RNAliyunOssPackage())
        .addPackage(new RNCWebViewPackage())
        .addPackage(new RNGestureHandlerPackage())
        .addPackage(new RNScreensPackage())
        .addPackage(new ReanimatedPackage())
        .addPackage(new MPAndroidChartPackage())
        .addPackage(new SvgPackage())
                .addPackages(Arrays.<ReactPackage>asList(
                        new ModuleRegistryAdapter(mModuleRegistryProvider)))
        ;
        // The context is cast to ReactApplication to reach the host's bundle record.
        VersionEntity versionEntity = PackageVersion.getJsFile((RNReactNativeHost)
                ((ReactApplication)context).getReactNativeHost());

        builder
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED);
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            builder.setApplication(activity.getApplication());
            builder.setCurrentActivity(activity);
        } else {
            builder.setApplication((Application)context);
        }

        // Without a downloaded file the plain asset is used, with no debug suffix, unlike
        // RNReactNativeHost.getBundleAssetName.
        if (TextUtils.isEmpty(versionEntity.localPath)) {
            builder.setBundleAssetName("index.android.bundle");
        } else {
            builder.setJSBundleFile(versionEntity.localPath);
        }
        mReactInstanceManager = builder.build();
        // The record's name is used as the component to run.
        mReactRootView.startReactApplication(mReactInstanceManager,versionEntity.name,null);

    }


    public void rebootManager(Context context) {
        // Acts only on a cached view that is not attached; clear() destroys the host's current
        // manager, and the next getReactInstanceManager call builds a new one.
        if (mReactRootView != null && mReactRootView.getParent() == null) {
            RNReactNativeHost reactNativeHost = ((RNReactNativeHost)((ReactApplication)context).getReactNativeHost());
            reactNativeHost.clear();

            mReactInstanceManager = reactNativeHost.getReactInstanceManager();
            mReactRootView.startReactApplication(mReactInstanceManager, reactNativeHost.getMainComponentName(), null);
        }
    }

    private void init(Application context) {
        mReactRootView = new ReactRootView(context);

    }

    private static volatile ReactViewCache instance;

    /**
     * Synchronized on the class, so concurrent first calls create a single instance.
     */
    public static synchronized ReactViewCache instance() {
        if (instance == null) {
            instance = new ReactViewCache();
        }
        return instance;
    }

    /**
     * Returns true when a new root view was created and added, false when the cached view was
     * re-attached.
     */
    public boolean onCreate(Activity context) {
        RNReactNativeHost reactNativeHost = ((RNReactNativeHost)
                ((ReactApplication)context.getApplication()).getReactNativeHost());
        // The host's manager is cleared on every call, so each activity gets a newly built
        // manager.
        reactNativeHost.clear();

        mReactInstanceManager = reactNativeHost.getReactInstanceManager();

        ViewGroup contentView = context.getWindow().getDecorView().findViewById(android.R.id.content);
        if (mReactRootView != null && mReactRootView.getParent() == null) {

            try {
                // If the cached view cannot be added, a fresh view for this activity is created
                // and added instead, which also counts as new.
                contentView.addView(mReactRootView);
            } catch (Exception e) {
                initView(context);
                contentView.addView(mReactRootView);


                return true;
            }

            return false;
        }


        // Reached when no view exists yet or the cached one still has a parent; that old view is
        // left where it is.
        initView(context);

        contentView.addView(mReactRootView);

        return true;
    }

    public void onDestroy(Activity context) {
        ViewGroup contentView = context.getWindow().getDecorView().findViewById(android.R.id.content);
        // Removes every child of the content area, not only the root view.
        contentView.removeAllViews();
        // Only reports host destruction and does not destroy the manager; requires a prior
        // onCreate to have set the manager.
        mReactInstanceManager.onHostDestroy(context);

    }
}
