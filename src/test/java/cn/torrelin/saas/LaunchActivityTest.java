/*
 * Checks the launch flow under Robolectric. LaunchActivity's consent screen opens WebViewActivity
 * with a title and page address from each link, finishes on cancel, and on agree stores the
 * RNStorage flag private as true, starts ReactIntentService and opens MainActivity. With the flag
 * already stored, onCreate starts the service and LaunchActivity skips straight to MainActivity.
 * The last tests check WebViewActivity's toolbar and page and MainActivity's React root view.
 */
package cn.torrelin.saas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import cn.i9i9.reactlib.ReactIntentService;

import com.facebook.soloader.SoLoader;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The consent screen, the policy pages and the main screen, as the manifest and MainApplication
 * join them.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    /**
     * Robolectric builds a fresh application per test, so preferences and recorded intents start
     * empty in each.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noNativeLibraries() {
        // Lets SoLoader.init in MainApplication and the React screens run on the JVM without
        // native libraries.
        SoLoader.setInTestMode();
    }

    @Test
    public void firstLaunchShowsConsentWhoseLinksOpenThePolicies() {
        LaunchActivity activity = Robolectric.setupActivity(LaunchActivity.class);
        activity.findViewById(R.id.tv_private).performClick();
        // getNextStartedActivity takes intents in launch order, so each click is checked right
        // after it.
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("《隐私政策》", privacy.getStringExtra("title"));
        assertEquals("https://static.example/parnter/html/userPrivacy.html", privacy.getStringExtra("uri"));

        activity.findViewById(R.id.tv_protical).performClick();
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals("《用户协议》", agreement.getStringExtra("title"));
        assertEquals("https://static.example/parnter/html/userProtocol.html", agreement.getStringExtra("uri"));
        // Viewing consent and the policies must not start the update service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void cancelClosesTheApp() {
        LaunchActivity activity = Robolectric.setupActivity(LaunchActivity.class);
        activity.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void agreeStoresConsentStartsTheUpdateAndOpensTheMainScreen() {
        LaunchActivity activity = Robolectric.setupActivity(LaunchActivity.class);
        activity.findViewById(R.id.btn_ok).performClick();

        // Stored as the string true, the exact value MainApplication.onCreate compares with.
        assertEquals("true", app.getSharedPreferences("RNStorage", Context.MODE_PRIVATE).getString("private", null));
        assertEquals(ReactIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchStartsTheUpdateAndGoesStraightToTheMainScreen() {
        // commit writes synchronously; onCreate is then rerun by hand, since the app's own start
        // happened before the flag existed.
        app.getSharedPreferences("RNStorage", Context.MODE_PRIVATE).edit().putString("private", "true").commit();
        app.onCreate();
        assertEquals(ReactIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // With the flag set, LaunchActivity starts MainActivity and finishes during setup, without
        // showing consent.
        LaunchActivity activity = Robolectric.setupActivity(LaunchActivity.class);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void policyPageShowsTitleAndPageAndBackCloses() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("title", "《隐私政策》").putExtra("uri", "https://static.example/p.html"))
                .setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("《隐私政策》", toolbar.getTitle());
        assertEquals("https://static.example/p.html", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());

        // The Toolbar's up button is an ImageButton child without an id, so every ImageButton
        // child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    /**
     * The React root view is the first child of the activity's content view.
     */
    private static RNGestureHandlerEnabledRootView rootView(MainActivity activity) {
        return (RNGestureHandlerEnabledRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void mainScreenRunsTheHostsAppAndClearsItsBackgroundAfterJsLoads() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("url", "https://static.example/x")).setup().get();
        RNGestureHandlerEnabledRootView root = rootView(activity);
        assertEquals("saas", root.getJSModuleName());
        // The url extra becomes an app property handed to the JS side.
        assertEquals("https://static.example/x", root.getAppProperties().getString("url"));
        // No update is stored, so the built-in assets bundle is used.
        assertEquals("assets://index.android.bundle", root.getReactInstanceManager().getJSBundleFile());

        // Idling the main looper and then advancing five seconds lets the delayed background
        // change run.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) shadowOf(activity.getWindow()).getBackgroundDrawable()).getColor());

        // Raising the system font scale to 2 leaves the activity's configuration at 1, so the
        // screen keeps its font size.
        RuntimeEnvironment.setFontScale(2f);
        assertEquals(1f, activity.getResources().getConfiguration().fontScale, 0f);

        // Without a url extra the root view gets no app properties at all.
        assertNull(rootView(Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("id", "1")).setup().get()).getAppProperties());
    }
}
