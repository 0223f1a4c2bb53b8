/*
 * Reads a referrer string from a received broadcast's extras and saves it to app-private shared
 * preferences, logging the value whether or not it was saved.
 */
package com.galrenex.town.dmhsalon.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver {

    private SharedPreferences sharedPreferences;
    private SharedPreferences sharedPreferencesMain;

    @Override

    public void onReceive(Context context, Intent intent) {

        // The field is set on every broadcast, so saveReferrer works only after onReceive has run.
        sharedPreferences = context.getSharedPreferences("TownSharedPrefs", Context.MODE_PRIVATE);

        System.out.println(" // on receive:");

        Bundle extras = intent.getExtras();

        String referrer = extras != null ? extras.getString("referrer") : null;

        // A null, empty or one-character referrer is not stored, so any earlier saved value stays
        // in place.
        if(referrer != null && referrer.length()>1) {
            saveReferrer(referrer);
        }


        Log.w("TEST", "Referrer is: " + referrer);

        System.out.println(" // referrer: " + referrer);

    }

    private void saveReferrer(String referrar) {

        // Store the install referrer in the shared preferences
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Readers must use this exact key spelling to get the value back.
        editor.putString("refferral", referrar);

        System.out.println("SHARE NAME:"+referrar);

        // commit writes synchronously before the receiver returns.
        editor.commit();
    }

}
