/*
 * Shows the launch screen with the cached business theme and, after SPLASH_DISPLAY_LENGTH (3000
 * ms), routes by saved state. onCreate and onResume both read "themecolors" from
 * "TownSharedPrefs"; when it is "saved" they paint the logo and background from the NotificationDb
 * rows, showing the progress row where a row has no logo. onResume always posts the route, which
 * reads business_id and login_status only when it fires. onPause clears the pending route, and
 * onActivityResult replays onResume through SleepClass or finishes.
 */
package com.galrenex.town.dmhsalon.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galrenex.town.dmhsalon.R;
import com.galrenex.town.dmhsalon.bean.BusinessData;
import com.galrenex.town.dmhsalon.db.NotificationDb;
import com.galrenex.town.dmhsalon.utility.ConnectionDetector;

import java.util.List;

public class SplashScreenMain extends AppCompatActivity {
    // Splash screen timer
    public static int SPLASH_DISPLAY_LENGTH = 3000;
    // Member Variables
    ImageView imageView3;
    NotificationDb db;
    NotificationDb notificationDb;
    Context context = this;
    /**
     * Filled only when the delayed route runs, so it sees values written to preferences during the
     * wait.
     */
    String business_id = "";
    LinearLayout linearProgress;
    ConnectionDetector connectionDetector;
    /**
     * Bound to the main thread; only the route from onResume is posted to it, and onPause removes
     * it.
     */
    Handler handler = new Handler();
    String login_status = "";
    private SharedPreferences sharedPreferences;
    /**
     * Default orange, replaced by each cached row's colour.
     */
    private String themecolor = "#FFA500";
    private static String whitecolor = "#ffffff";
    /**
     * Cached flag string; stays empty with no cached rows, which selects white.
     */
    String backgroound = "";
    RelativeLayout linearMainBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Same preferences file SplashScreen writes, so the business_id and themecolors values it
        // stores drive this screen.
        sharedPreferences = getSharedPreferences("TownSharedPrefs", Context.MODE_PRIVATE);
        imageView3 = findViewById(R.id.imageView3);
        String colorDetails = sharedPreferences.getString("themecolors", "");
        System.out.println("// colorDetails:" + colorDetails);
        linearMainBackground = findViewById(R.id.linearMainBackground);
        System.out.println("splash:" + colorDetails);
        linearProgress = findViewById(R.id.linearProgress);
        if (colorDetails.equals("saved")) {
            db = new NotificationDb(getApplicationContext());
            // Cache filled by SplashScreen's saveTheme, which keeps a single row.
            List<BusinessData> item = db.getAllCartValues();
            for (BusinessData cn : item) {
                themecolor = cn.getThemecolor();
                backgroound = cn.getBackground();
                byte[] profile = cn.getImage_logo();
                System.out.println("// colorDetails:prof:" + profile);
                // A row without logo bytes shows the progress row in place of the image; with
                // several rows the last row decides.
                if (profile == null) {
                    System.out.println("// colorDetails:prof gone:" + profile);
                    linearProgress.setVisibility(View.VISIBLE);
                    imageView3.setVisibility(View.GONE);
                } else {
                    System.out.println("// colorDetails:prof vis:" + profile);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(profile, 0, profile.length);
                    imageView3.setImageBitmap(bitmap);
                    linearProgress.setVisibility(View.GONE);
                    imageView3.setVisibility(View.VISIBLE);
                }

                System.out.println("// profile:" + profile);
            }
            linearMainBackground = findViewById(R.id.linearMainBackground);

            // Only "true", the value SplashScreen's saveTheme stores for background_type "1", uses
            // the theme colour.
            if (backgroound.equals("true")) {
                linearMainBackground.setBackgroundColor(Color.parseColor(themecolor));
            } else {

                linearMainBackground.setBackgroundColor(Color.parseColor(whitecolor));
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is ignored: RESULT_OK reruns onResume through SleepClass, and any other
        // result closes the screen.
        if (resultCode == RESULT_OK) {
            new SleepClass().execute();

        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending route so leaving the screen during the wait does not navigate; the
        // next onResume posts a new one.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the onCreate theme setup so the screen is repainted on each resume, including
        // reruns from SleepClass.
        sharedPreferences = getSharedPreferences("TownSharedPrefs", Context.MODE_PRIVATE);
        imageView3 = findViewById(R.id.imageView3);
        String colorDetails = sharedPreferences.getString("themecolors", "");
        System.out.println("// colorDetails:" + colorDetails);
        linearMainBackground = findViewById(R.id.linearMainBackground);
        System.out.println("splash:" + colorDetails);
        linearProgress = findViewById(R.id.linearProgress);
        if (colorDetails.equals("saved")) {
            db = new NotificationDb(getApplicationContext());
            List<BusinessData> item = db.getAllCartValues();
            for (BusinessData cn : item) {
                themecolor = cn.getThemecolor();
                backgroound = cn.getBackground();
                byte[] profile = cn.getImage_logo();
                System.out.println("// colorDetails:prof:" + profile);
                if (profile == null) {
                    System.out.println("// colorDetails:prof gone:" + profile);
                    linearProgress.setVisibility(View.VISIBLE);
                    imageView3.setVisibility(View.GONE);
                } else {
                    System.out.println("// colorDetails:prof vis:" + profile);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(profile, 0, profile.length);
                    imageView3.setImageBitmap(bitmap);
                    linearProgress.setVisibility(View.GONE);
                    imageView3.setVisibility(View.VISIBLE);
                }
                System.out.println("// profile:" + profile);
            }
            linearMainBackground = findViewById(R.id.linearMainBackground);
            if (backgroound.equals("true")) {
                linearMainBackground.setBackgroundColor(Color.parseColor(themecolor));
            } else {
                linearMainBackground.setBackgroundColor(Color.parseColor(whitecolor));
            }
        }
        // Unlike SplashScreen, navigation is scheduled whether or not a cached theme exists. Every
        // onResume, including SleepClass reruns, posts it again; onPause drops what is pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {


                // Read when the route fires; an empty id, the default for a missing key, sends the
                // user to DemoAppIdSearch.
                business_id = sharedPreferences.getString("business_id", "");
                System.out.println("// splahmain:" + business_id);
                if (business_id.equals("")) {
                    Intent intent = new Intent(SplashScreenMain.this, DemoAppIdSearch.class);
                    startActivity(intent);
                    // finish in each branch removes the splash from the back stack.
                    SplashScreenMain.this.finish();
                } else {
                    login_status = sharedPreferences.getString("login_status", "");
                    System.out.println("// splahmain:" + login_status);
                    // Unlike SplashScreen, which needs "1", any non-empty login_status here, such
                    // as "0", goes to MainActivity; only a missing or empty one goes to
                    // RegisterActivity.
                    if (login_status.equals("")) {
                        Intent intent = new Intent(SplashScreenMain.this, RegisterActivity.class);
                        startActivity(intent);
                        SplashScreenMain.this.finish();
                    } else {
                        Intent intent = new Intent(SplashScreenMain.this, MainActivity.class);
                        startActivity(intent);
                        SplashScreenMain.this.finish();
                    }
                }

            }
        }, SPLASH_DISPLAY_LENGTH);


    }


    // Re-runs onResume once a started screen returns successfully
    class SleepClass extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            // Returns at once; the task only hops back to the main thread, where onPostExecute
            // calls onResume and posts the route again.
            return "success";


        }

        @Override
        protected void onPostExecute(String res) {
            onResume();
        }

    }
}
