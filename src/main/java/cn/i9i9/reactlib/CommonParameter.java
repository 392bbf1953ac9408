/*
 * Reads the app's version name and the OS release once, in the constructor, and formats both as a
 * URL query string.
 */
package cn.i9i9.reactlib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

/**
 * The parameters every request to the release server carries.
 */
public class CommonParameter {
    public String appVersion;
    public String osVersion;

    public CommonParameter(Context context) {
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }
        osVersion = Build.VERSION.RELEASE;
    }

    public String getQueryString() {
        // Uri.encode escapes each value, so a space becomes %20 and an & cannot add a parameter.
        return "appVersion=" + Uri.encode(appVersion) + "&osVersion=" + Uri.encode(osVersion);
    }
}
