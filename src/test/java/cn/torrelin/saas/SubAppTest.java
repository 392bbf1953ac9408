/*
 * Follows a sub-app from the library's RNDeviceInfos module into ReactActivity. startRN resolves
 * its promise with an empty string and starts ReactActivity with orderId as an extra. The activity
 * fetches the bundle published under the "ak" key, shows its progress, then starts the named app
 * in a gesture-handler root view. startServer gives each test a fresh server and a 100,000-byte
 * bundle, and stopServer resets the host property and LogUtil.DEBUG so that no state carries into
 * the next test. The second test covers back, close, the permission callback and the debug-only
 * menu and reload keys.
 */
package cn.torrelin.saas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.i9i9.reactlib.LogUtil;
import cn.i9i9.reactlib.RNReactPackage;
import cn.i9i9.reactlib.ReactActivity;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import release.ReleaseServer;

/**
 * A sub-app opened by the library's RNDeviceInfos.startRN, downloaded from the release-server
 * stand-in and run in ReactActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SubAppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ReleaseServer server;
    private File bundle;

    @Before
    public void startServer() throws Exception {
        server = new ReleaseServer();
        // The host must be set before any activity or module reads it.
        System.setProperty("reactlib.host", server.getHost());
        bundle = folder.newFile("sub.bundle");
        // The bytes are never parsed; only their count is compared with the downloaded file.
        Files.write(bundle.toPath(), new byte[100_000]);
        // Published under key "sub-key" as app "sub", version 2.0.0; startRN's "ak" must match the
        // key.
        server.publish("sub-key", "sub", "2.0.0", bundle);
    }

    @After
    public void stopServer() {
        System.clearProperty("reactlib.host");
        server.stop();
        // DEBUG is static, so it is reset here; otherwise a test that turned it on would leave the
        // debug keys active for later tests.
        LogUtil.DEBUG = false;
    }

    private Intent startRN() {
        JavaOnlyMap params = new JavaOnlyMap();
        params.put("ak", "sub-key");
        params.put("sk", "sub-secret");
        params.put("name", "sub");
        params.put("orderId", "42");
        // The cast relies on the device-info module being the first that RNReactPackage creates.
        cn.i9i9.reactlib.RNDeviceInfoModule module = (cn.i9i9.reactlib.RNDeviceInfoModule) new RNReactPackage()
                .createNativeModules(new ReactApplicationContext(RuntimeEnvironment.getApplication())).get(0);
        // The assertion needs the promise resolved before startRN returns, since Wait.call only
        // records what the promise received.
        assertEquals("", Wait.call(promise -> module.startRN(params, promise)).resolved);
        // Robolectric records started activities instead of launching them, so the tests take the
        // intent from the application's shadow and build the activity themselves.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static RNGestureHandlerEnabledRootView rootView(ReactActivity activity) throws InterruptedException {
        // The manager appears only after the bundle is ready; Wait.until idles the main looper
        // every 20 ms and fails after 10 seconds.
        Wait.until(() -> activity.getReactInstanceManager() != null);
        // The root view is expected to be the first child of the content frame.
        return (RNGestureHandlerEnabledRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void startRNOpensTheSubAppWhichDownloadsThenRunsItsBundle() throws Exception {
        Intent intent = startRN();
        assertEquals(ReactActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("42", intent.getStringExtra("orderId"));

        // create() runs alone first so the progress and text views are captured before the rest of
        // the lifecycle runs.
        ActivityController<ReactActivity> first = Robolectric.buildActivity(ReactActivity.class, intent).create();
        ProgressBar progress = first.get().findViewById(R.id.progress);
        TextView text = first.get().findViewById(R.id.text);
        first.start().postCreate(null).resume().visible();
        RNGestureHandlerEnabledRootView root = rootView(first.get());
        assertEquals(View.VISIBLE, progress.getVisibility());
        // After loading, the bar stays visible at 100 and the loading text starts with 100.
        assertEquals(100, progress.getProgress());
        assertTrue(text.getText().toString().startsWith("加载中 100"));
        assertEquals("sub", root.getJSModuleName());
        assertEquals("42", root.getAppProperties().getString("orderId"));
        String downloaded = root.getReactInstanceManager().getJSBundleFile();
        // The downloaded file must have the same length as the published one, 100,000 bytes.
        assertEquals(Files.readAllBytes(bundle.toPath()).length, new File(downloaded).length());
        ReactContext context = root.getReactInstanceManager().getCurrentReactContext();
        assertNotNull(context.getNativeModule("RNGlobal"));
        assertTrue(context.getNativeModule("RNDeviceInfos") instanceof cn.i9i9.reactlib.RNDeviceInfoModule);

        // Destroying the activity clears both the context's activity and the manager's context.
        first.pause().stop().destroy();
        assertNull(context.getCurrentActivity());
        assertNull(root.getReactInstanceManager().getCurrentReactContext());

        // Opened again, it runs the stored bundle without a download.
        ActivityController<ReactActivity> second = Robolectric.buildActivity(ReactActivity.class, intent).create();
        ProgressBar secondProgress = second.get().findViewById(R.id.progress);
        second.start().postCreate(null).resume().visible();
        // A reopened sub-app uses the same stored path, and its bar stays INVISIBLE because
        // nothing is downloaded.
        assertEquals(downloaded, rootView(second.get()).getReactInstanceManager().getJSBundleFile());
        assertEquals(View.INVISIBLE, secondProgress.getVisibility());
    }

    @Test
    public void backCloseDebugKeysAndPermissions() throws Exception {
        // A sub-app the server does not know stays on the loading screen.
        ReactActivity loading = Robolectric.buildActivity(ReactActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReactActivity.class).putExtra("ak", "unknown")).setup().get();
        // While the app is still loading, back is ignored, and only the close button finishes the
        // activity.
        loading.onBackPressed();
        assertFalse(loading.isFinishing());
        // A module's permission request gets the result.
        String[] camera = {Manifest.permission.CAMERA};
        int[][] results = new int[1][];
        // The one-element array lets the lambda keep grantResults; the assignment expression
        // yields true.
        loading.requestPermissions(camera, 7, (requestCode, permissions, grantResults) -> (results[0] = grantResults) != null);
        assertEquals(7, shadowOf(loading).getLastRequestedPermission().requestCode);
        // The test answers the request itself, and the library's activity must pass the result on
        // to the listener given above.
        loading.onRequestPermissionsResult(7, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(PackageManager.PERMISSION_GRANTED, results[0][0]);
        loading.findViewById(R.id.close).performClick();
        assertTrue(loading.isFinishing());

        ReactActivity activity = Robolectric.buildActivity(ReactActivity.class, startRN()).setup().get();
        ReactInstanceManager manager = rootView(activity).getReactInstanceManager();
        ReactContext context = manager.getCurrentReactContext();
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        // A reload takes two R presses in a row; with DEBUG off even the second press is not
        // handled and no dialog opens.
        activity.onKeyUp(KeyEvent.KEYCODE_R, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_R));
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_R, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_R)));
        assertNull(ShadowDialog.getLatestDialog());

        LogUtil.DEBUG = true;
        // With DEBUG on, the menu key is handled and opens the developer dialog.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertNotNull(ShadowDialog.getLatestDialog());
        activity.onKeyUp(KeyEvent.KEYCODE_R, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_R));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_R, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_R)));
        // Two R presses with DEBUG on rebuild the context, so the manager now holds a new one.
        assertNotSame(context, manager.getCurrentReactContext());

        // Back on a running app goes through the manager to the default handler, which finishes
        // the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
