/*
 * Calls the native modules as JS would, through the ReactContext of a running host: MainActivity's
 * host for the app's RNDeviceInfoModule, and a sub-app ReactActivity's host for the library's
 * RNDeviceInfoModule and RNGlobalModule. Promises are captured with Wait.call or Wait.Answer, and
 * both resolved values and rejections are checked. Covered are constants, device id stability,
 * calls, overlay permission, broadcasts, fragments, AES, OSS signed URLs, QR decoding and RSA
 * round trips.
 */
package cn.torrelin.saas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import cn.i9i9.reactlib.RNGlobalModule;
import cn.i9i9.reactlib.ReactActivity;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContext;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.apache.commons.codec.binary.Base64;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Map;

/**
 * The native modules as JS reaches them: from the contexts that the hosts' packages fill.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeModulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The library's modules, as a sub-app's host registers them. */
    private ReactContext subAppContext() {
        // The activity is only created, not set up; a root view named sub is started on its host's
        // manager before the current context is read.
        ReactActivity activity = Robolectric.buildActivity(ReactActivity.class,
                new Intent(app, ReactActivity.class).putExtra("ak", "sub-key").putExtra("name", "sub")).get();
        ReactInstanceManager manager = activity.getReactNativeHost().getReactInstanceManager();
        new ReactRootView(app).startReactApplication(manager, "sub", null);
        return manager.getCurrentReactContext();
    }

    /**
     * Both device-info modules must report these same constants.
     */
    private static void assertConstants(Map<String, Object> constants) {
        assertEquals("release", constants.get("debug"));
        assertEquals("1.0.0", constants.get("appVersion"));
        assertEquals(Build.VERSION.RELEASE, constants.get("osVersion"));
        assertEquals("", constants.get("deviceId"));
        assertEquals("", constants.get("mac"));
    }

    @Test
    public void appModuleReplacesTheLibrarysAndServesTheMainScreen() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ReactContext context = MainApplication.getApplication().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        // Getting the app's class under the name RNDeviceInfos shows the package MainApplication
        // adds wins over the library's module of that name.
        RNDeviceInfoModule module = (RNDeviceInfoModule) context.getNativeModule("RNDeviceInfos");

        assertConstants(module.getConstants());
        assertEquals("", Wait.call(module::appLoad).resolved);
        // Two calls must give the same id.
        assertEquals(Wait.call(module::getDeviceId).resolved, Wait.call(module::getDeviceId).resolved);
        assertEquals("", Wait.call(a -> module.startRN(new JavaOnlyMap(), a)).resolved);

        assertEquals(true, Wait.call(a -> module.startCall("tel:10086", a)).resolved);
        // The call uses ACTION_CALL from the current activity with the URI passed in unchanged.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:10086"), call.getData());

        // With overlays denied, hasSystemWindow is false and requestSystemWindow opens the overlay
        // settings for a result; once granted, both resolve true.
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(false, Wait.call(module::hasSystemWindow).resolved);
        assertEquals(true, Wait.call(module::requestSystemWindow).resolved);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(true, Wait.call(module::hasSystemWindow).resolved);
        assertEquals(true, Wait.call(module::requestSystemWindow).resolved);

        module.startNavi();
        assertEquals("MapViewParent", shadowOf(app).getBroadcastIntents().get(0).getAction());

        // The first call, with no fragment tagged routePlanTag, must not fail; the second removes
        // the one just added.
        module.exitRoutePlan();
        activity.getSupportFragmentManager().beginTransaction().add(new Fragment(), "routePlanTag").commitNow();
        module.exitRoutePlan();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("routePlanTag"));

        // dismiss resolves an empty string and finishes the current activity.
        assertEquals("", Wait.call(module::dismiss).resolved);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appModuleRejectsWithoutAnActivity() {
        // A bare context has no current activity, so startCall and dismiss reject with
        // NullPointerException instead of throwing.
        RNDeviceInfoModule module = new RNDeviceInfoModule(new com.facebook.react.bridge.ReactApplicationContext(app));
        assertTrue(Wait.call(a -> module.startCall("tel:10086", a)).rejected instanceof NullPointerException);
        assertTrue(Wait.call(module::dismiss).rejected instanceof NullPointerException);
    }

    @Test
    public void libraryDeviceInfoModule() throws Exception {
        // In the sub-app context the same name resolves to the library's class, not the app's.
        cn.i9i9.reactlib.RNDeviceInfoModule module = (cn.i9i9.reactlib.RNDeviceInfoModule) subAppContext().getNativeModule("RNDeviceInfos");

        assertConstants(module.getConstants());
        assertEquals("", Wait.call(module::appLoad).resolved);
        assertEquals(Wait.call(module::getDeviceId).resolved, Wait.call(module::getDeviceId).resolved);

        JavaOnlyMap aes = new JavaOnlyMap();
        aes.put("data", "hello");
        aes.put("key", "1234567890123456");
        aes.put("iv", "abcdefghijklmnop");
        // A 16-byte key and IV give this fixed hex output; a 5-byte key is not a valid AES length,
        // so the call rejects.
        assertEquals("64ce95f8de13ac86e586ba4df857e463", Wait.call(a -> module.AES(aes, a)).resolved);
        aes.put("key", "short");
        assertTrue(Wait.call(a -> module.AES(aes, a)).rejected != null);

        String url = (String) Wait.call(a -> module.ossPrivateUrl("docs/a.pdf", "AKID", "SECRET", "TOKEN", "bucket",
                "oss-cn-hangzhou.aliyuncs.com", a)).resolved;
        // The URL must address the object at bucket.endpoint and carry the access key id, a
        // signature and the security token in its query.
        assertTrue(url, url.startsWith("https://bucket.oss-cn-hangzhou.aliyuncs.com/docs/a.pdf?"));
        assertTrue(url, url.contains("OSSAccessKeyId=AKID") && url.contains("Signature=") && url.contains("security-token=TOKEN"));

        File qr = folder.newFile("qr.png");
        // A 200 by 200 QR image is drawn pixel by pixel, black where the matrix is set and white
        // elsewhere, then saved as PNG.
        BitMatrix matrix = new QRCodeWriter().encode("https://static.example/qr", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        try (FileOutputStream out = new FileOutputStream(qr)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals("https://static.example/qr", Wait.call(a -> module.readerBarcode(qr.getPath(), a)).resolved);

        File blank = folder.newFile("blank.png");
        try (FileOutputStream out = new FileOutputStream(blank)) {
            // A new ARGB_8888 bitmap is all transparent, so there is no code to read; both it and
            // a missing file reject with NullPointerException.
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(Wait.call(a -> module.readerBarcode(blank.getPath(), a)).rejected instanceof NullPointerException);
        assertTrue(Wait.call(a -> module.readerBarcode(new File(folder.getRoot(), "none.png").getPath(), a)).rejected instanceof NullPointerException);
    }

    @Test
    public void globalModule() throws Exception {
        RNGlobalModule module = (RNGlobalModule) subAppContext().getNativeModule("RNGlobal");
        // getEncoded gives X.509 for the public key and PKCS#8 for the private one, passed in
        // Base64; the round trip must keep non-ASCII text intact.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Wait.Answer encrypted = new Wait.Answer();
        // Each Answer is read right after the call, so these methods must settle their promise
        // before returning.
        module.encrypt("你好 RN", Base64.encodeBase64String(keys.getPublic().getEncoded()), encrypted.promise);
        Wait.Answer decrypted = new Wait.Answer();
        module.decrypt((String) encrypted.resolved, Base64.encodeBase64String(keys.getPrivate().getEncoded()), decrypted.promise);
        assertEquals("你好 RN", decrypted.resolved);
        Wait.Answer badKey = new Wait.Answer();
        module.encrypt("x", "not a key", badKey.promise);
        assertTrue(badKey.rejected != null);
        Wait.Answer wrongKey = new Wait.Answer();
        // A private key from another pair must make decryption reject.
        module.decrypt((String) encrypted.resolved, Base64.encodeBase64String(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate().getEncoded()), wrongKey.promise);
        assertTrue(wrongKey.rejected != null);

        assertTrue(Wait.call(module::exitPromise).rejected != null);
        assertTrue(Wait.call(module::globalPromise).rejected != null);
        assertTrue(Wait.call(a -> module.md5("/x", a)).rejected != null);
        // never fails the test if invoked, so exit and getGlobal must call neither callback here.
        Callback never = args -> {
            throw new AssertionError("called");
        };
        module.exit(never, never);
        module.getGlobal(never, never);
    }
}
