/*
 * Runs the bundle update end to end under Robolectric against a local ReleaseServer. The
 * reactlib.host property points the library at that server; checkForUpdate calls initReact and
 * then runs the queued ReactIntentService intent by hand, since Robolectric does not run started
 * services. Because results arrive asynchronously, the tests poll with Wait and then inspect the
 * host's stored record, the downloaded file and the bundle a freshly built main screen loads.
 */
package cn.torrelin.saas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import cn.i9i9.model.LiveEventBus;
import cn.i9i9.reactlib.HttpUtils;
import cn.i9i9.reactlib.RNReactNativeHost;
import cn.i9i9.reactlib.ReactIntentService;
import cn.i9i9.reactlib.VersionEntity;

import com.facebook.react.ReactRootView;
import com.facebook.soloader.SoLoader;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import release.ReleaseServer;

/**
 * The bundle update that MainApplication starts, against the release-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BundleUpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    private final RNReactNativeHost host = app.getReactNativeHost();
    private ReleaseServer server;
    private File bundle;

    @Before
    public void startServer() throws Exception {
        // Without test mode, the SoLoader.init in initReact would try to load real native
        // libraries on the JVM.
        SoLoader.setInTestMode();
        server = new ReleaseServer();
        System.setProperty("reactlib.host", server.getHost());
        bundle = folder.newFile("index.android.bundle");
        // Its content at publish time is what the server announces an MD5 for; the tampering case
        // later changes it.
        Files.write(bundle.toPath(), "// bundle 1.0.1".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stopServer() {
        System.clearProperty("reactlib.host");
        server.stop();
    }

    private void checkForUpdate() {
        app.initReact();
        Intent service = shadowOf(app).getNextStartedService();
        // create then handleIntent run the service body directly on the test thread.
        Robolectric.buildIntentService(ReactIntentService.class, service).create().handleIntent();
    }

    private String record() {
        return host.getCurrentPreferences().getString(host.getConfigFileKey(), "");
    }

    /**
     * The root view is the content view's first child; its instance manager reports which bundle
     * file the screen loads.
     */
    private String bundleOfNewMainScreen() {
        host.clear();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        return ((ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0))
                .getReactInstanceManager().getJSBundleFile();
    }

    @Test
    public void newBundleIsDownloadedCheckedStoredAndLoadedOnTheNextStart() throws Exception {
        server.publish("saas", "saas", "1.0.1", bundle);
        List<VersionEntity> reloads = new ArrayList<>();
        // The observer goes on a started activity before the check, so the reload post counts as
        // new; registered afterwards it would be skipped.
        LiveEventBus.get().with("reload", VersionEntity.class).observe(Robolectric.setupActivity(MainActivity.class), reloads::add);

        checkForUpdate();
        // Both the reload event and the server's gray registration arrive asynchronously, so both
        // are awaited.
        Wait.until(() -> !reloads.isEmpty() && !server.getGrayRegistered().isEmpty());

        VersionEntity stored = HttpUtils.gson.fromJson(record(), VersionEntity.class);
        assertEquals("1.0.1", stored.version);
        File file = new File(host.getVersionPathDir(stored), "index.android.bundle");
        assertEquals(DigestUtils.md5Hex(Files.readAllBytes(bundle.toPath())), DigestUtils.md5Hex(Files.readAllBytes(file.toPath())));
        assertEquals(file.getAbsolutePath(), reloads.get(0).localPath);
        assertEquals(file.getAbsolutePath(), bundleOfNewMainScreen());

        // A second check of the same release must neither download nor register again: the file's
        // timestamp and the single registration stay as they were.
        long downloaded = file.lastModified();
        checkForUpdate();
        Wait.settle();
        assertEquals(1, server.getGrayRegistered().size());
        assertEquals(downloaded, file.lastModified());
        // hasBundleFile is false while the stored file matches; changing its content or deleting
        // it makes it true.
        assertFalse(host.hasBundleFile());

        Files.write(file.toPath(), "// changed".getBytes(StandardCharsets.UTF_8));
        assertTrue(host.hasBundleFile());
        assertTrue(file.delete());
        assertTrue(host.hasBundleFile());
    }

    @Test
    public void nothingIsStoredWhenTheCheckFails() throws Exception {
        // Unknown app key: the server refuses.
        checkForUpdate();
        Wait.settle();
        assertEquals("", record());

        // The file differs from the MD5 that the server announced.
        server.publish("saas", "saas", "1.0.1", bundle);
        Files.write(bundle.toPath(), "// tampered".getBytes(StandardCharsets.UTF_8));
        checkForUpdate();
        Wait.settle();
        assertEquals("", record());

        // A file name that leaves the version folder.
        File escaping = folder.newFile("..%2F..%2F..%2Fescape.bundle");
        server.publish("saas", "saas", "1.0.2", escaping);
        checkForUpdate();
        Wait.settle();
        assertEquals("", record());
        // Across all three failures nothing registered with the server, and a new main screen
        // falls back to the built-in assets bundle.
        assertTrue(server.getGrayRegistered().isEmpty());
        assertEquals("assets://index.android.bundle", bundleOfNewMainScreen());
    }

    @Test
    public void unreachableServerIsTriedFourTimesThenGivenUp() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        // Port 0 picks a free loopback port; the thread accepts and at once closes each
        // connection, counting one attempt per connect.
        try (ServerSocket dropping = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                while (true) {
                    try (Socket socket = dropping.accept()) {
                        attempts.incrementAndGet();
                    } catch (IOException e) {
                        // accept throws once try-with-resources closes the socket, which ends the
                        // thread.
                        return;
                    }
                }
            }).start();
            System.setProperty("reactlib.host", "http://" + dropping.getInetAddress().getHostAddress() + ":"
                    + dropping.getLocalPort() + "/emas/openapi/release/");
            checkForUpdate();
            Wait.until(() -> attempts.get() >= 4);
            // Settling after four lets a fifth attempt show up, which the exact count below would
            // catch.
            Wait.settle();
        }
        assertEquals(4, attempts.get());
        assertEquals("", record());
    }
}
