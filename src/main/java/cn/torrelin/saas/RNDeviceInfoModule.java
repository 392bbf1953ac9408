/*
 * A React Native module, registered under the JS name "RNDeviceInfos", that bridges device facts
 * and a few activity actions. getConstants supplies the build type, app version and OS release
 * once the bridge asks for them. Promise-based methods resolve on success and reject with any
 * caught exception. Both getConstants and appLoad post "jsLoaded" on the LiveEventBus channel of
 * the same name, so native listeners learn the JS side is running. Several calls act on
 * getCurrentActivity, so they depend on an activity being in the foreground.
 */
package cn.torrelin.saas;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.i9i9.model.LiveEventBus;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.ut.device.UTDevice;

import java.util.HashMap;
import java.util.Map;

public class RNDeviceInfoModule extends ReactContextBaseJavaModule {
    public RNDeviceInfoModule(@Nullable ReactApplicationContext reactContext) {
        super(reactContext);
    }

    private String getDeviceId(){
        try {
            return UTDevice.getUtdid(getReactApplicationContext());
        } catch (Exception e) {
            return UTDevice.getUtdid(getReactApplicationContext());
        }
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // Posted every time the bridge requests constants, in addition to explicit appLoad calls.
        LiveEventBus.get().with("jsLoaded", String.class).post("jsLoaded");
        Map<String, Object> constants = new HashMap<>();
        // Under the key "debug", JS receives the Gradle build type string, for example "debug" or
        // "release", not a boolean.
        constants.put("debug",BuildConfig.BUILD_TYPE);
        constants.put("deviceId","");
        constants.put("appVersion",getVersion(getReactApplicationContext()));
        constants.put("mac","");
        constants.put("osVersion",Build.VERSION.RELEASE);
        return constants;
    }

    /**
     * Reads the version_name string resource and returns "1.0.0" if the lookup throws.
     */
    public String getVersion(Context context){
        try{
            return context.getString(R.string.version_name);
        }catch (Exception e){
            return "1.0.0";
        }
    }

    @ReactMethod
    public void appLoad(Promise promise){
        LiveEventBus.get().with("jsLoaded", String.class).post("jsLoaded");
        promise.resolve("");
    }

    @Override
    public String getName() {
        return "RNDeviceInfos";
    }

    @Override
    public boolean canOverrideExistingModule() {
        // Returning true lets this module replace another registered module with the same name
        // instead of failing registration.
        return true;
    }

    @ReactMethod
    public void getDeviceId(Promise promise){
        try {
            promise.resolve(getDeviceId());
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void startCall(String uri,Promise promise){
        try {
            // ACTION_CALL places the call directly without a dialer confirmation. A missing call
            // permission or a null current activity throws, and the catch turns that into a
            // rejection. The uri is expected in a form such as "tel:123".
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(uri));
            getCurrentActivity().startActivity(intent);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void hasSystemWindow(Promise promise){
        try {
            // Below API 23 the overlay permission is granted at install time, so the method falls
            // through to resolve true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getReactApplicationContext())) {
                    promise.resolve(false);
                    return;
                }
            }
            promise.resolve(true);

        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void requestSystemWindow(Promise promise){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getReactApplicationContext())) {
                    //若未授权则请求权限
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + getReactApplicationContext().getPackageName()));
                    // Request code 0 is used, and no result handling is in this module.
                    getCurrentActivity().startActivityForResult(intent, 0);
                }
            }
            // Resolves true as soon as the settings screen is launched, not after the user
            // decides. Calling hasSystemWindow afterwards reports the real state.
            promise.resolve(true);

        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void startRN(ReadableMap params, final Promise promise){
        try{
            promise.resolve("");
        }catch (Exception e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void readerBarcode(String path, final Promise promise){

    }

    @ReactMethod
    public void ossPrivateUrl(String ossKey, String bucket, String accessKeyId, String accessKeySecret, String securityToken, String endpoint, final Promise promise){

    }

    @ReactMethod
    public void dismiss(final Promise promise){
       try{
           // Finishes whichever activity is currently in the foreground, which may not be the one
           // that opened the JS screen.
           getCurrentActivity().finish();
           promise.resolve("");
       }catch (Exception e){
           promise.reject(e);
       }
    }

    @ReactMethod
    public void startNavi(){
        // Sends a broadcast with action "MapViewParent" to any receiver registered for it, with no
        // promise to report the outcome.
        getCurrentActivity().sendBroadcast(new Intent("MapViewParent"));
    }
    @ReactMethod
    public void goNavi(){

    }

    @ReactMethod
    public void exitRoutePlan(){
        // The cast requires the foreground activity to be an AppCompatActivity in order to reach
        // the support fragment manager.
        FragmentManager fragmentManager =  ((AppCompatActivity)getCurrentActivity()).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment routePlanFragment = fragmentManager.findFragmentByTag("routePlanTag");
        if(routePlanFragment != null) {
            transaction.remove(routePlanFragment);
            // commitNow removes the fragment synchronously. When no fragment with that tag exists,
            // the transaction is simply never committed.
            transaction.commitNow();
        }
    }
}
