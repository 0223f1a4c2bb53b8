/*
 * Sends the INSTALL_REFERRER broadcast to the app's own package and reads back the "refferral"
 * value stored in TownSharedPrefs. Idling the main looper delivers the broadcast before the read,
 * and null means nothing was stored.
 */
package com.galrenex.town.dmhsalon.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private String broadcast(Intent intent) {
        app.sendBroadcast(intent.setAction("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        return app.getSharedPreferences("TownSharedPrefs", Context.MODE_PRIVATE).getString("refferral", null);
    }

    @Test
    public void storesTheReferrer() {
        assertEquals("utm_source=salon", broadcast(new Intent().putExtra("referrer", "utm_source=salon")));
    }

    @Test
    public void missingOrOneCharacterReferrerStoresNothing() {
        assertNull(broadcast(new Intent()));
        // A one-character referrer is ignored. The next two broadcasts show it also leaves a
        // previously stored referrer in place.
        assertNull(broadcast(new Intent().putExtra("referrer", "x")));
        broadcast(new Intent().putExtra("referrer", "utm_source=salon"));
        assertEquals("utm_source=salon", broadcast(new Intent().putExtra("referrer", "x")));
    }
}
