/*
 * Runs the app end to end for a reader. It publishes a one-line bundle on a ReleaseServer under
 * key "saas", app "saas", version 1.0.1, and points the library at that server through the
 * reactlib.host system property. It then launches whichever activity the manifest marks as
 * launcher and prints the text of every visible TextView on its screen.
 */
package cn.torrelin.saas;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import release.ReleaseServer;

/**
 * The start (README): runs the release-server stand-in with a bundle, points the host at it,
 * launches the launcher activity from the manifest and prints what its screen shows.
 * Run alone with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ReleaseServer server = new ReleaseServer();
        File bundle = new File(Files.createTempDirectory("release").toFile(), "index.android.bundle");
        Files.write(bundle.toPath(), "// saas bundle\n".getBytes(StandardCharsets.UTF_8));
        server.publish("saas", "saas", "1.0.1", bundle);
        // System properties are global to the JVM, so the host is cleared in finally; otherwise
        // later tests in the same run would still use this server.
        System.setProperty("reactlib.host", server.getHost());
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The launch intent is resolved from the manifest, so this follows whichever activity
            // is declared as launcher instead of naming a class.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
            print(activity.getWindow().getDecorView());
        } finally {
            System.clearProperty("reactlib.host");
            server.stop();
        }
    }

    private static void print(View view) {
        // A view that is GONE or INVISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextView text is printed, which includes subclasses such as buttons; a ViewGroup
        // recurses depth-first in child order, and other leaf views print nothing.
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
