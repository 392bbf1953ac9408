/*
 * Hosts a React Native screen whose JS bundle may have to be fetched first. On create it shows a
 * loading layout, asks PackageVersion to resolve the package, and listens on three bus channels:
 * "progress" drives the progress bar, "jsLoaded" is only logged, and "reload2" obtains the
 * instance manager and mounts a fresh gesture-handler root view in place of the loading layout.
 * Until the first "reload2" event there is no instance manager, so every lifecycle, key, result
 * and back callback that forwards to React Native checks for null first. The activity creates its
 * own host, which takes the app key, secret and component name from intent extras.
 */
package cn.i9i9.reactlib;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import cn.i9i9.model.LiveEventBus;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.devsupport.DoubleTapReloadRecognizer;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.gyf.immersionbar.ImmersionBar;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import java.io.File;
import java.util.List;

import zlc.season.rxdownload4.Progress;

public class ReactActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;
    @Nullable
    private DoubleTapReloadRecognizer mDoubleTapReloadRecognizer;
    /**
     * Request code used both to open the overlay settings screen and to recognise its result.
     */
    private final int OVERLAY_PERMISSION_REQ_CODE = 1; // any number
    private ProgressBar progressBar;
    private TextView textView,closeBtn;
    @Nullable
    private PermissionListener mPermissionListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Configures the immersive status bar before the window content is set.
        ImmersionBar.with(this).init();

        super.onCreate(savedInstanceState);
        // First call to getReactNativeHost, so the activity's own host is created here.
        PackageVersion.getPackageJsonWithProgress(getReactNativeHost(),0);


        mDoubleTapReloadRecognizer = new DoubleTapReloadRecognizer();
        // Only in debug builds: on API 23 and later, React Native's developer overlays need the
        // draw-over-apps permission, so the settings screen is opened when it has not been
        // granted.
        if (LogUtil.DEBUG) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            }
        }
        // The loading layout stays until the first "reload2" event replaces the content with the
        // root view.
        setContentView(R.layout.loading);
        progressBar = findViewById(R.id.progress);
        textView = findViewById(R.id.text);
        closeBtn = findViewById(R.id.close);
        // Gives the user a way out while loading, since back does nothing before an instance
        // manager exists.
        closeBtn.setOnClickListener(v -> finish());

        // Each event unmounts the previous root view, builds a new one and replaces the current content.
        // mReactInstanceManager is first assigned here, so the lifecycle forwarding below does
        // nothing before this.
        LiveEventBus
                .get()
                .with("reload2", VersionEntity.class)
                .observe(this, new Observer<VersionEntity>() {
                    @Override
                    public void onChanged(@Nullable VersionEntity entity) {
                        // The host creates its manager lazily on first request and returns the
                        // same one afterwards, so repeated events reuse it unless the host was
                        // cleared.
                        mReactInstanceManager = getReactNativeHost().getReactInstanceManager();
                        LogUtil.print("====> reload2 "+getReactNativeHost().getJSBundleFile());

                        // Unmounting the old view first detaches its running application before
                        // the new view takes over the content.
                        if (mReactRootView != null) {
                            mReactRootView.unmountReactApplication();
                        }
                        mReactRootView = new RNGestureHandlerEnabledRootView(ReactActivity.this);
                        setContentView(mReactRootView);
                        // Uses the manager just stored; the intent extras become the initial props
                        // of the component named by the "name" extra.
                        mReactRootView.startReactApplication(getReactInstanceManager(),
                                getReactNativeHost().getMainComponentName(),
                                getIntent().getExtras());

                        // onResume may already have run while the manager was still null, so the
                        // resume is forwarded here, with invokeDefaultOnBackPressed as the
                        // fallback when JS leaves back unhandled.
                        mReactInstanceManager.onHostResume (
                                ReactActivity.this,
                                ReactActivity.this::invokeDefaultOnBackPressed);
                    }
                });

        LiveEventBus
                .get()
                .with("jsLoaded", String.class)
                .observe(this, msg -> {
                    LogUtil.print("====> jsloading "+msg);
                });


        LiveEventBus
                .get()
                .with("progress", Progress.class)
                .observe(this, progress -> {
                    // The bar is made visible on the first progress event only.
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    // percent() is truncated to an int, e.g. 42.9 shows as 42.
                    progressBar.setProgress( (int) progress.percent());
                    textView.setText("加载中 "+progress.percentStr());
                });





    }
    /**
     * Deletes depth first: children are removed before their directory, and the walk stops with
     * false at the first child that cannot be deleted. A plain file goes straight to delete().
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; children != null && i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            getReactInstanceManager().onHostPause(this);
        }
    }
    public ReactInstanceManager getReactInstanceManager(){
        return mReactInstanceManager;
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            getReactInstanceManager().onHostResume(this, this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes only to React Native, which calls invokeDefaultOnBackPressed when JS does not
        // consume it; before a manager exists the key is ignored.
        if (mReactInstanceManager != null) {
            getReactInstanceManager().onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Developer shortcuts run only while LogUtil.DEBUG is set: the menu key opens the
        // developer menu, and a double tap of R reloads the JS.
        if (LogUtil.DEBUG) {
            if ((keyCode == KeyEvent.KEYCODE_MENU) && (mReactInstanceManager != null)) {
                getReactInstanceManager().showDevOptionsDialog();
                return true;
            }
            if ((mReactInstanceManager != null) && (Assertions.assertNotNull(mDoubleTapReloadRecognizer).didDoubleTapR(keyCode, getCurrentFocus()))) {
                getReactInstanceManager().getDevSupportManager().handleReloadJS();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press of media fast-forward is a second way to open the developer menu in debug.
        if (LogUtil.DEBUG) {
            if ((keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) && (mReactInstanceManager != null)) {
                getReactInstanceManager().showDevOptionsDialog();
                return true;
            }
        }
        return super.onKeyLongPress(keyCode, event);
    }


    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == OVERLAY_PERMISSION_REQ_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(this);
        }

        // Forwarded so native modules that started activities receive their results.
        if(mReactInstanceManager != null){
            getReactInstanceManager().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mReactInstanceManager != null){
            // Reports the host destroyed, then destroys the manager owned by this activity's host.
            getReactInstanceManager().onHostDestroy(this);
            getReactInstanceManager().destroy();
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener permissionListener) {
        // The listener is kept until a permission result arrives; onRequestPermissionsResult drops
        // it only once it reports that it handled the result.
        mPermissionListener = permissionListener;
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissionListener != null && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            mPermissionListener = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (mReactInstanceManager != null) {
            getReactInstanceManager().onWindowFocusChange(hasFocus);
        }
    }

    /**
     * Created on first use by getReactNativeHost and kept for the activity's lifetime.
     */
    RNReactNativeHost reactNativeHost;
    public synchronized RNReactNativeHost getReactNativeHost() {
        if (reactNativeHost == null) {
            // isDevSupport is passed as false, and developer support is also forced off below
            // regardless of LogUtil.DEBUG.
            reactNativeHost = new RNReactNativeHost(getApplication(), LogUtil.DEBUG,false) {

                @Override
                public boolean getUseDeveloperSupport() {
                    return false;
                }

                @Override
                protected String getAppKey() {
                    // Extras are read from the current intent at call time, so an absent "ak"
                    // extra yields null.
                    return getIntent().getStringExtra("ak");
                }

                @Override
                protected String getAppSecret() {
                    return getIntent().getStringExtra("sk");
                }

                @Nullable
                @Override
                protected String getMainComponentName() {
                    return getIntent().getStringExtra("name");
                }

                @Override
                protected List<ReactPackage> getPackages() {
                    // Relies on the base list being mutable; RNGlobalPackage is added after every
                    // base package, including the unimodules adapter.
                    List<ReactPackage> packageList = super.getPackages();

                    packageList.add(new RNGlobalPackage());

                    return packageList;
                }
            };
        }
        return reactNativeHost;
    }
}
