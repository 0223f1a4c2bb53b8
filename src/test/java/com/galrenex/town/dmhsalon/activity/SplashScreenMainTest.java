/*
 * Checks SplashScreenMain, using SplashScreenTest's helpers for the cache, the preferences and the
 * started screen. Each test builds the activity and checks what it shows from the cached row: the
 * logo or the progress bar, and the theme colour or white. It then advances the main looper by
 * 3000 ms to see which screen it opened. The expected screens are MainActivity for login_status
 * "0", RegisterActivity when login_status is unset, and DemoAppIdSearch with no business_id.
 */
package com.galrenex.town.dmhsalon.activity;

import static com.galrenex.town.dmhsalon.activity.SplashScreenTest.backgroundColor;
import static com.galrenex.town.dmhsalon.activity.SplashScreenTest.cacheBusiness;
import static com.galrenex.town.dmhsalon.activity.SplashScreenTest.logo;
import static com.galrenex.town.dmhsalon.activity.SplashScreenTest.nextScreen;
import static com.galrenex.town.dmhsalon.activity.SplashScreenTest.prefs;
import static com.galrenex.town.dmhsalon.activity.SplashScreenTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.galrenex.town.dmhsalon.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenMainTest {

    /**
     * Advancing the looper by 3000 ms fires every delay up to that length. The screen must be
     * finishing by then, and nextScreen takes the started intent off the queue.
     */
    private static Class<?> screenAfterDelay(Activity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(splash.isFinishing());
        return nextScreen(splash);
    }

    @Test
    public void showsTheCachedLogoAndThemeThenRoutesToMain() throws Exception {
        cacheBusiness("#123456", "true", logo());
        prefs().edit().putString("business_id", "101").putString("login_status", "0").commit();
        Activity splash = Robolectric.buildActivity(SplashScreenMain.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.imageView3).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.linearProgress).getVisibility());
        // 0xFF123456 is the cached "#123456" with full alpha; the theme colour is expected because
        // the row's background flag is "true".
        assertEquals(0xFF123456, backgroundColor(splash));
        assertEquals(MainActivity.class, screenAfterDelay(splash));
    }

    @Test
    public void rowWithoutLogoShowsProgressAndEmptyLoginStatusOpensRegister() {
        cacheBusiness("#123456", "false", null);
        prefs().edit().putString("business_id", "101").commit();
        Activity splash = Robolectric.buildActivity(SplashScreenMain.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.linearProgress).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.imageView3).getVisibility());
        // With the flag "false", opaque white is expected instead of the cached theme colour.
        assertEquals(0xFFFFFFFF, backgroundColor(splash));
        assertEquals(RegisterActivity.class, screenAfterDelay(splash));
    }

    @Test
    public void noBusinessIdOpensDemoAppIdSearch() {
        Activity splash = Robolectric.buildActivity(SplashScreenMain.class).setup().get();
        assertEquals(DemoAppIdSearch.class, screenAfterDelay(splash));
    }

    @Test
    public void turningTheDeviceRoutesOnceAndLeavingRoutesNowhere() {
        ActivityController<SplashScreenMain> turned = Robolectric.buildActivity(SplashScreenMain.class).setup();
        // recreate destroys and rebuilds the activity during the delay. Exactly one start is
        // expected: the second nextScreen gives null when no second route happened.
        turned.recreate();
        assertEquals(DemoAppIdSearch.class, screenAfterDelay(turned.get()));
        assertNull(nextScreen(turned.get()));

        ActivityController<SplashScreenMain> left = Robolectric.buildActivity(SplashScreenMain.class).setup();
        // The activity is destroyed before the delay ends, so advancing the looper afterwards must
        // start nothing.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(nextScreen(left.get()));
    }

    @Test
    public void comingBackWithOkShowsWhatWasCachedMeanwhileAndOtherwiseCloses() throws Exception {
        SplashScreenMain splash = Robolectric.buildActivity(SplashScreenMain.class).setup().get();
        cacheBusiness("#123456", "true", logo());
        // Request code 1 with RESULT_OK is expected to read the cache again, which was filled
        // after creation. waitUntil polls because the update may arrive only after background
        // work.
        splash.onActivityResult(1, Activity.RESULT_OK, null);
        waitUntil(() -> backgroundColor(splash) == 0xFF123456);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.imageView3).getVisibility());

        // Any result other than OK is expected to close the screen.
        splash.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertTrue(splash.isFinishing());
    }
}
