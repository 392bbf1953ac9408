/*
 * Configures a React Native host for this library: it picks debug or release behaviour from a
 * flag, supplies a fixed list of native packages plus unimodules, and resolves the JS bundle
 * either from a downloaded file or from the bundled asset. The same host keeps the bookkeeping for
 * downloaded bundles: a SharedPreferences record keyed by component name and app version, a
 * per-version directory layout, and an MD5 check that decides whether a download is needed. When
 * the stored file matches, hasBundleFile posts the record on the "reload2" bus channel so a
 * listening screen can mount it. Subclasses supply the app key, secret and main component name.
 */
package cn.i9i9.reactlib;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.i9i9.model.LiveEventBus;
import cn.i9i9.reactlib.oss.RNAliyunOssPackage;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.github.wuxudong.rncharts.MPAndroidChartPackage;
import com.horcrux.svg.SvgPackage;
import com.jimmydaddy.imagemarker.ImageMarkerPackage;
import com.oblador.vectoricons.VectorIconsPackage;
import com.pedrouid.crypto.RCTCryptoPackage;
import com.reactnativecommunity.art.ARTPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.cameraroll.CameraRollPackage;
import com.reactnativecommunity.picker.RNCPickerPackage;
import com.reactnativecommunity.rnpermissions.RNPermissionsPackage;
import com.reactnativecommunity.slider.ReactSliderPackage;
import com.reactnativecommunity.viewpager.RNCViewPagerPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;
import com.swmansion.rnscreens.RNScreensPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;

import fr.greweb.reactnativeviewshot.RNViewShotPackage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.reactnative.maskedview.RNCMaskedViewPackage;
import org.unimodules.adapters.react.ModuleRegistryAdapter;
import org.unimodules.adapters.react.ReactModuleRegistryProvider;
import org.unimodules.core.interfaces.SingletonModule;

public abstract class RNReactNativeHost extends ReactNativeHost {
    /**
     * Created by startService, or lazily by getCommonParameter; both build it from
     * getApplication().
     */
    private CommonParameter commonParameter;

    /**
     * Returns the system property "reactlib.host" when set; otherwise the test endpoint when
     * isDebug is set, else the release endpoint.
     */
    protected String getHost() {
        return System.getProperty("reactlib.host", isDebug ? Debug_Host : Release_Host);
    }
    protected RNReactNativeHost(Application application) {
        super(application);
    }

    /**
     * Sets the instance flag used for developer support and bundle naming, and also the static
     * LogUtil.DEBUG flag, which is shared, so the most recently constructed host decides it for
     * everything that reads it, including getVersionPathDir.
     */
    public RNReactNativeHost(Application application, boolean isDebug) {
        this(application);
        this.isDebug = isDebug;
        LogUtil.DEBUG = isDebug;
    }

    public RNReactNativeHost(Application application, boolean isDebug, boolean isDevSupport) {
        this(application);
        this.isDebug = isDebug;
        LogUtil.DEBUG = isDebug;
    }

    /**
     * Feeds the unimodules adapter appended last in getPackages; built during construction from
     * BasePackageList with no singleton modules.
     */
    private final ReactModuleRegistryProvider mModuleRegistryProvider = new ReactModuleRegistryProvider(
            (new BasePackageList()).getPackageList(),
            Arrays.<SingletonModule>asList(
            )
    );

    /**
     * The service receives the key and secret as the "ak" and "sk" extras.
     */
    public void startService(Application application) {
        // Assigned before the service starts so getCommonParameter returns this instance rather
        // than creating its own.
        commonParameter = new CommonParameter(getApplication());

        application.startService(new Intent(getApplication(), ReactIntentService.class)
                .putExtra("ak", getAppKey())
                .putExtra("sk", getAppSecret()));
    }

    @Override
    public boolean getUseDeveloperSupport() {
        // Tied to isDebug here; the host built by ReactActivity overrides this to always return
        // false.
        return isDebug;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        // A mutable ArrayList, so subclasses can call super.getPackages() and append to it, as
        // ReactActivity does with RNGlobalPackage.
        List<ReactPackage> packageList = new ArrayList<>();

        packageList.add(new MainReactPackage());

        packageList.add(new SafeAreaContextPackage());

        packageList.add(new RNCViewPagerPackage());

        packageList.add(new ImageMarkerPackage());

        packageList.add(new ARTPackage());

        packageList.add(new RNPermissionsPackage());

        packageList.add(new RNAliyunOssPackage());

        packageList.add(new RNCWebViewPackage());

        packageList.add(new RNGestureHandlerPackage());

        packageList.add(new AsyncStoragePackage());

        packageList.add(new RCTCryptoPackage());

        packageList.add(new RNScreensPackage());

        packageList.add(new ReanimatedPackage());

        packageList.add(new MPAndroidChartPackage());

        packageList.add(new SvgPackage());

        packageList.add(new VectorIconsPackage());

        packageList.add(new RNCMaskedViewPackage());

        packageList.add(new RNReactPackage());

        packageList.add(new ReactSliderPackage());

        packageList.add(new RNCPickerPackage());

        packageList.add(new CameraRollPackage());

        packageList.add(new RNViewShotPackage());

        // The unimodules adapter goes after every React package and exposes the modules held by
        // mModuleRegistryProvider.
        packageList.addAll(Arrays.<ReactPackage>asList(
                new ModuleRegistryAdapter(this.mModuleRegistryProvider)));

        return packageList;
    }

    protected abstract String getAppKey();

    protected abstract String getAppSecret();

    private static final String split = "/";
    private static final String Release_Host = "https://emas.example/emas/openapi/release/";
    private static final String Debug_Host = "https://test-emas.example/emas/openapi/release/";


    @Override
    protected String getJSMainModuleName() {
        return "index";
    }
    @Nullable
    @Override
    protected String getBundleAssetName() {
        // Example: debug gives "index.android.bundle.debug", release gives "index.android.bundle".
        // React Native loads this asset only when getJSBundleFile returns null.
        return  "index.android.bundle"+ (isDebug ? ".debug" : "");
    }
    /**
     * Set to false during construction and then overwritten by the public constructors; the
     * protected constructor leaves it false.
     */
    private boolean isDebug = false;

    @Nullable
    protected abstract String getMainComponentName();

    @Nullable
    @Override
    protected String getJSBundleFile() {
        // An empty localPath means no usable downloaded bundle; the base implementation then
        // returns null, so React Native falls back to the asset named by getBundleAssetName.
        VersionEntity versionEntity = PackageVersion.getJsFile(this);
        LogUtil.print("=======>>> getJSBundleFile "+versionEntity.localPath);
        if (TextUtils.isEmpty(versionEntity.localPath)){
            return super.getJSBundleFile();
        }
        return versionEntity.localPath;
    }

    public String getAppVersion(){
        try {
            // Reads versionName of the running package; if the lookup throws
            // NameNotFoundException, the fallback "1.0.0" is returned.
            PackageInfo packageInfo = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(),0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "1.0.0";
    }
    private static final String CONFIG_FILE = "packageVersion";

    public String getConfigFileKey() {
        // Example: main component "home" and app version "1.0.0" give the key
        // "packageVersionhome1.0.0", so each component and app version keeps its own record; a
        // null component name is concatenated as the text "null".
        return CONFIG_FILE+getMainComponentName() +getAppVersion();
    }

    public SharedPreferences getCurrentPreferences() {
        // All records share one private preferences file named by CONFIG_FILE; getConfigFileKey
        // keeps their entries apart.
        return getApplication().getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
    }

    public CommonParameter getCommonParameter() {
        // Lazy fallback for callers that run before startService.
        if (commonParameter == null) commonParameter = new CommonParameter(getApplication());
        return commonParameter;
    }

    public String getVersionPathDir(VersionEntity versionEntity){
        // Builds base/appVersion/name/version/md5/, with the cache dir as base while LogUtil.DEBUG
        // is set and the files dir otherwise. Example: app version "1.0.0", name "home" and
        // version 7 give files/1.0.0/home/7/<md5>/, so a change of app version, bundle version or
        // checksum lands in a new directory.
        return  (LogUtil.DEBUG ? getApplication().getCacheDir().getAbsolutePath() : getApplication().getFilesDir().getAbsolutePath()) +split+
                getAppVersion() +split+
                versionEntity.name +split+
                versionEntity.version +split+
                versionEntity.md5 +split;
    }

    /**
     * Returns true when a download is needed, meaning a record exists but its file is absent or
     * its MD5 differs. Returns false when no record is stored, or when the file matches; in that
     * case localPath is filled in and the record is posted on "reload2" so observers such as
     * ReactActivity mount it.
     */
    public boolean hasBundleFile() {
        SharedPreferences preferences = getCurrentPreferences();
        String version = preferences.getString(getConfigFileKey(), "");
        if (!TextUtils.isEmpty(version)){
            VersionEntity versionEntity = HttpUtils.gson.fromJson(version,VersionEntity.class);
            String path = getVersionPathDir(versionEntity);
            File rootFile = new File(path);
            // Creates the version directory as a side effect of the check.
            rootFile.mkdirs();
            File file = new File(rootFile,versionEntity.getFileName());
           if (file.exists()) {
               String md5  = FileMD5.getMd5ByFile(file);
               LogUtil.print("=========== start filter md5 "+versionEntity.md5);
               // Case-insensitive comparison, so digests that differ only in letter case count as
               // equal.
               boolean needDownload = !versionEntity.md5.equalsIgnoreCase(md5);
               if (!needDownload) {
                   versionEntity.localPath = file.getAbsolutePath();
                   LiveEventBus.get().with("reload2", VersionEntity.class).post(versionEntity);
               }
              return needDownload;
            }
            LogUtil.print("=========== start filter not exist ");
            return true;
        }
        return false;
    }
}
