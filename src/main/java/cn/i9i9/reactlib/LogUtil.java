/*
 * Logs to the Android debug log under the reactlib tag only while DEBUG is true.
 */
package cn.i9i9.reactlib;

import android.util.Log;

public class LogUtil {
    public static boolean DEBUG = false;

    public static void print(String msg) {
        if (DEBUG) {
            Log.d("reactlib", msg);
        }
    }
}
