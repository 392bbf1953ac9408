// Stand-in for React Native's ReactInstanceManager (see README, stubs/). There is no JS engine: starting
// an app creates the context and the packages' native modules, then, after the call returns,
// reads each module's getConstants() as the bridge does when JS loads. Lifecycle and back are
// kept and forwarded; with no JS, back always falls through to the default handler.
package com.facebook.react;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    public interface DevSupportManager {
        void handleReloadJS();
    }

    private final Application application;
    private final String jsBundleFile;
    private final List<ReactPackage> packages;
    @Nullable
    private Activity currentActivity;
    @Nullable
    private DefaultHardwareBackBtnHandler backBtnHandler;
    @Nullable
    private ReactApplicationContext currentReactContext;

    ReactInstanceManager(ReactInstanceManagerBuilder builder) {
        application = builder.application;
        jsBundleFile = builder.jsBundleFile != null ? builder.jsBundleFile : "assets://" + builder.bundleAssetName;
        packages = new ArrayList<>(builder.packages);
        currentActivity = builder.currentActivity;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /**
     * The bundle this manager runs: a file path, or "assets://" and the asset name.
     */
    public String getJSBundleFile() {
        return jsBundleFile;
    }

    @Nullable
    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    void attachRootView(ReactRootView rootView) {
        if (currentReactContext == null) {
            createReactContext();
        }
    }

    private void createReactContext() {
        final ReactApplicationContext context = new ReactApplicationContext(application);
        context.setCurrentActivity(currentActivity);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                context.registerNativeModule(module);
            }
        }
        currentReactContext = context;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (currentReactContext == context) {
                for (NativeModule module : context.getNativeModules()) {
                    module.getConstants();
                }
            }
        });
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        currentActivity = activity;
        backBtnHandler = defaultBackButtonImpl;
        if (currentReactContext != null) {
            currentReactContext.setCurrentActivity(activity);
        }
    }

    public void onHostPause(Activity activity) {
        // Only JS hears of a pause.
    }

    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
            backBtnHandler = null;
            if (currentReactContext != null) {
                currentReactContext.setCurrentActivity(null);
            }
        }
    }

    /**
     * Tears down the context and its modules; a later start creates new ones.
     */
    public void destroy() {
        onHostDestroy(currentActivity);
        currentReactContext = null;
    }

    public void onBackPressed() {
        if (backBtnHandler != null) {
            backBtnHandler.invokeDefaultOnBackPressed();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // No module here listens for activity results.
    }

    public void onWindowFocusChange(boolean hasFocus) {
        // Only JS listens for focus changes.
    }

    public void showDevOptionsDialog() {
        if (currentActivity != null) {
            new AlertDialog.Builder(currentActivity)
                    .setItems(new String[]{"Reload"}, (dialog, which) -> getDevSupportManager().handleReloadJS())
                    .show();
        }
    }

    /**
     * Reloading JS creates the context and its modules anew.
     */
    public DevSupportManager getDevSupportManager() {
        return this::createReactContext;
    }
}
