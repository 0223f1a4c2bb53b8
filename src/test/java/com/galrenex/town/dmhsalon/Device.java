/*
 * Runs one launch of the app under Robolectric and prints its outcome as lines starting "==> ". It
 * asserts nothing, so it fails only on an exception. start picks the launcher activity by name,
 * then drives the main looper in 50 ms steps with a real sleep in each step. Afterwards it reads
 * the latest dialog and toast, the next started activity, the TownSharedPrefs contents and every
 * cached business row.
 */
package com.galrenex.town.dmhsalon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.galrenex.town.dmhsalon.bean.BusinessData;
import com.galrenex.town.dmhsalon.db.NotificationDb;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the device's part (the README's start; the test command does not run it): launches the
 * manifest's launcher activity named by -Dscreen (SplashScreen unless told), lets its background
 * work and timers run until it leaves or five seconds pass, and prints what the user would see and
 * what the app stored.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String screen = System.getProperty("screen", "SplashScreen");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo launcher : app.getPackageManager().queryIntentActivities(launch, 0)) {
            // The leading dot keeps the match exact: with screen SplashScreen, ".SplashScreenMain"
            // does not end with ".SplashScreen" and is skipped.
            if (!launcher.activityInfo.name.endsWith("." + screen)) continue;
            launch.setClassName(app, launcher.activityInfo.name);
            say("launching " + launcher.activityInfo.name);
            Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
            // There are at most 100 steps of 50 ms. The real sleep lets background threads
            // progress, and idleFor moves the paused main looper's clock forward so posted delays
            // fire.
            for (int ms = 0; ms < 5000 && !activity.isFinishing(); ms += 50) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null) say("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
            if (ShadowToast.getTextOfLatestToast() != null) say("toast: " + ShadowToast.getTextOfLatestToast());
            Intent next = shadowOf(activity).getNextStartedActivity();
            say(next == null ? "stays on " + screen : "opens " + next.getComponent().getClassName());
            say("preferences: " + app.getSharedPreferences("TownSharedPrefs", Context.MODE_PRIVATE).getAll());
            for (BusinessData row : new NotificationDb(app).getAllCartValues()) {
                say("cached business: theme " + row.getThemecolor() + ", background " + row.getBackground() + ", logo "
                        + (row.getImage_logo() == null ? "none" : row.getImage_logo().length + " bytes"));
            }
            // Only the first matching launcher runs; leaving the loop without a return means none
            // matched.
            return;
        }
        say("no launcher activity named " + screen);
    }

    private static void say(String line) {
        System.out.println("==> " + line);
    }
}
