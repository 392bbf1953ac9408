/*
 * Background service that, for each start intent, runs PackageVersion.getPackageJson against the
 * application's host on the IntentService worker thread. The application must implement
 * ReactApplication and return an RNReactNativeHost, or the casts in getReactNativeHost throw
 * ClassCastException.
 */
package cn.i9i9.reactlib;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.ReactApplication;

public class ReactIntentService extends IntentService {

    public ReactIntentService() {
        this("react");
    }
    public ReactIntentService(@Nullable String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        PackageVersion.getPackageJson(getReactNativeHost(getApplication()), 0);
        LogUtil.print("======onHandleIntent");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private RNReactNativeHost getReactNativeHost(@NonNull Application application) {
        return (RNReactNativeHost)((ReactApplication)application).getReactNativeHost();
    }
}
