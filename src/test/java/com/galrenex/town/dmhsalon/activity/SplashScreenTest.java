/*
 * Checks SplashScreen end to end against a local HTTP theme server. The server is started as a
 * separate JVM from stubs/ThemeServer.java on port 8089 and runs for the whole class. Tests change
 * UrlConfig's static fields to pick other businesses or unreachable ports, and the @After method
 * puts the captured defaults back so later tests are unaffected. The fetch path is expected to
 * cache a row and preferences before routing. The cached path is expected to route after a delay,
 * and no network is expected to bring up a settings dialog. The static helpers are shared with
 * SplashScreenMainTest.
 */
package com.galrenex.town.dmhsalon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.galrenex.town.dmhsalon.R;
import com.galrenex.town.dmhsalon.app.UrlConfig;
import com.galrenex.town.dmhsalon.bean.BusinessData;
import com.galrenex.town.dmhsalon.db.NotificationDb;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    private static Process themeServer;
    /**
     * JUnit makes a new instance per test, so these are captured before that test's body changes
     * UrlConfig.
     */
    private final String businessId = UrlConfig.BUSINESS_ID;
    private final String themeUrl = UrlConfig.URL_BUSINESS_THEME;

    @BeforeClass
    public static void startThemeServer() throws Exception {
        // This uses the running JDK's java launcher in single-file source mode with a relative
        // path, so the tests must run from the project root, where stubs/ exists.
        themeServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ThemeServer.java")
                .inheritIO().start();
        // The loop tries up to 200 times at 100 ms intervals, about 20 seconds, until a socket to
        // port 8089 connects. The first connection returns, and only running out of tries fails
        // the class.
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket("localhost", 8089)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("the theme server stand-in did not start");
    }

    @AfterClass
    public static void stopThemeServer() {
        // Ends the child JVM so that port 8089 is freed once the class finishes.
        themeServer.destroy();
    }

    @After
    public void restoreUrlConfig() {
        UrlConfig.BUSINESS_ID = businessId;
        UrlConfig.URL_BUSINESS_THEME = themeUrl;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TownSharedPrefs", Context.MODE_PRIVATE);
    }

    /** Lets background work and the main looper run, as a device would, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The loop runs up to 200 rounds of 50 ms, about 10 seconds. Each round sleeps so worker
        // threads run, then idles the main looper to deliver what they posted. The final assert
        // fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void cacheBusiness(String themeColor, String background, byte[] logo) {
        // The "saved" marker matches what the first-start test expects after a fetch. Together
        // with the row below, it reproduces the state of a finished first start.
        prefs().edit().putString("themecolors", "saved").commit();
        // The row always carries business_id "101", whatever UrlConfig holds.
        new NotificationDb(RuntimeEnvironment.getApplication())
                .insertRegisterData("101", themeColor, background, "true", "App", "Pay", "link", logo);
    }

    static byte[] logo() throws Exception {
        // The path is relative to the working directory, like the server launch.
        return Files.readAllBytes(new File("stubs/logo.png").toPath());
    }

    static int backgroundColor(Activity activity) {
        // The cast means a background that is not a plain colour fails with ClassCastException
        // rather than a colour mismatch.
        return ((ColorDrawable) activity.findViewById(R.id.linearMainBackground).getBackground()).getColor();
    }

    static Class<?> nextScreen(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call shows whether
        // another screen was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : shadowOf(next).getIntentClass();
    }

    @Test
    public void firstStartCachesTheThemeAndOpensRegister() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitUntil(splash::isFinishing);

        // The expected values match business 101 as the theme server returns it. imagegifurl is
        // the logo name joined to the request's Host header, which is why it reads localhost:8089.
        assertEquals(RegisterActivity.class, nextScreen(splash));
        SharedPreferences prefs = prefs();
        assertEquals("saved", prefs.getString("themecolors", ""));
        assertEquals("5550101", prefs.getString("phone", ""));
        assertEquals("http://localhost:8089/", prefs.getString("website", ""));
        assertEquals("101", prefs.getString("business_id", ""));
        assertEquals("4", prefs.getString("topics_count", ""));
        assertEquals("http://localhost:8089/logo.png", prefs.getString("imagegifurl", ""));
        // retrieve is expected as the int 0; the default of -1 would reveal a missing key.
        assertEquals(0, prefs.getInt("retrieve", -1));
        NotificationDb db = new NotificationDb(splash);
        List<BusinessData> rows = db.getAllCartValues();
        assertEquals(1, rows.size());
        assertEquals("#6A1B9A", rows.get(0).getThemecolor());
        assertEquals("true", rows.get(0).getBackground());
        assertNotNull(rows.get(0).getImage_logo());
        // getAllCartValues reads only three columns, so a raw query checks the other five.
        Cursor row = db.getReadableDatabase().rawQuery("SELECT business_id, pay_btn, app_name, pay_btn_text, share_link FROM business", null);
        assertTrue(row.moveToFirst());
        assertEquals("101|true|DMH Salon|Pay now|http://localhost:8089/share/101",
                row.getString(0) + "|" + row.getString(1) + "|" + row.getString(2) + "|" + row.getString(3) + "|" + row.getString(4));
        row.close();
    }

    @Test
    public void loggedInUserWithoutThemeColourGetsDefaultOrangeAndMain() throws Exception {
        // Going by the test name, business 102 has no theme colour; its row is expected to carry
        // #FFA500 and the background flag "false".
        UrlConfig.BUSINESS_ID = "102";
        prefs().edit().putString("login_status", "1").commit();
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitUntil(splash::isFinishing);

        assertEquals(MainActivity.class, nextScreen(splash));
        BusinessData row = new NotificationDb(splash).getAllCartValues().get(0);
        assertEquals("#FFA500", row.getThemecolor());
        assertEquals("false", row.getBackground());
    }

    @Test
    public void refusalOrNonsenseFromTheServerIsToastedAndNothingCached() throws Exception {
        // The server has no business 999 and answers success 0 with its message. The screen is
        // expected to toast that text as is, hide the progress bar, stay open and cache nothing.
        UrlConfig.BUSINESS_ID = "999";
        Activity refused = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No business with this business_id", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, refused.findViewById(R.id.linearProgress).getVisibility());
        assertFalse(refused.isFinishing());
        assertEquals("", prefs().getString("themecolors", ""));
        assertTrue(new NotificationDb(refused).getAllCartValues().isEmpty());

        // Binding port 0 reserves a free port, which is released when the try block ends, so
        // nothing should be listening there when the next screen connects.
        try (ServerSocket free = new ServerSocket(0)) {
            UrlConfig.URL_BUSINESS_THEME = "http://localhost:" + free.getLocalPort() + "/business_theme?";
        }
        // Without this reset, waitUntil would succeed at once on the earlier toast.
        ShadowToast.reset();
        Activity serverDown = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Slow internet..Check connection", ShadowToast.getTextOfLatestToast());
        assertFalse(serverDown.isFinishing());
    }

    @Test
    public void noConnectionAsksForSettingsAndAsksAgainOnReturn() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes ConnectionDetector answer false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection", shadowOf(dialog).getTitle());
        assertEquals("Please Connect to Internet", shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_SETTINGS, settings.getAction());
        // A bit mask is used because other flags may be set alongside FLAG_ACTIVITY_NEW_TASK.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Pausing and resuming, as a return from settings would, is expected to show a new dialog.
        // Its negative button only dismisses it, without starting or finishing anything.
        controller.pause().resume();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != dialog && again.isShowing());
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void laterStartShowsTheCachedThemeAndRoutesWithoutFetching() throws Exception {
        // A fetch would fail here and open nothing, so the routing below comes from the cache.
        UrlConfig.URL_BUSINESS_THEME = "http://localhost:1/never?";
        cacheBusiness("#123456", "true", logo());
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        Activity splash = controller.get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.imageView3).getVisibility());
        assertEquals(0xFF123456, backgroundColor(splash));
        // Turning the device during the delay routes once, from the new screen.
        controller.recreate();
        // The cached path is expected to route within 1000 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(RegisterActivity.class, nextScreen(splash));
        // A null here shows that only one start happened across the recreation.
        assertNull(nextScreen(splash));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void cachedThemeWithoutBackgroundOrLogoIsWhiteAndLoginStatusOneOpensMain() {
        // The flag "false" and no logo give white, and login_status "1" is expected to open
        // MainActivity.
        cacheBusiness("#123456", "false", null);
        prefs().edit().putString("login_status", "1").commit();
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(0xFFFFFFFF, backgroundColor(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(MainActivity.class, nextScreen(splash));
    }

    @Test
    public void comingBackWithOkChecksAgainAndOtherwiseCloses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // RESULT_OK is expected to run the connection check again; because the device is still
        // offline, a new dialog replaces the first one.
        splash.onActivityResult(1, Activity.RESULT_OK, null);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        assertFalse(splash.isFinishing());

        splash.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertTrue(splash.isFinishing());
    }
}
