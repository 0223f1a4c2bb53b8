/*
 * Shows the startup screen, applies a cached business theme and then sends the user to
 * MainActivity or RegisterActivity. onCreate stores the configured business id in the
 * "TownSharedPrefs" preferences. When the "themecolors" key reads "saved", it also paints the logo
 * and background from the NotificationDb rows. onResume branches on the same flag: with a cached
 * theme it posts a delayed route on the handler; without one it checks connectivity and either
 * shows ErrorAlert or runs GetColors, whose background task fetches the theme, caches it through
 * saveTheme and routes. onPause clears pending routes, and onActivityResult either finishes or
 * replays onResume through SleepClass.
 */
package com.galrenex.town.dmhsalon.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galrenex.town.dmhsalon.R;
import com.galrenex.town.dmhsalon.app.UrlConfig;
import com.galrenex.town.dmhsalon.bean.BusinessData;
import com.galrenex.town.dmhsalon.db.NotificationDb;
import com.galrenex.town.dmhsalon.utility.ConnectionDetector;
import com.galrenex.town.dmhsalon.utility.RequestHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {
    // Splash screen timer
    public static int SPLASH_DISPLAY_LENGTH = 1000;
    // Member Variables
    ImageView imageView3;
    /**
     * PNG bytes of the logo decoded by saveTheme; stays null while no download has succeeded in
     * this instance, and that value is what gets cached.
     */
    byte[] logoImage;
    NotificationDb notificationDb;
    NotificationDb db;
    Context context=this;
    Bitmap logoBitmap;
    /**
     * Read back from preferences in onCreate and appended to the theme request URL in GetTheme.
     */
    String business_id="";
    LinearLayout linearProgress;
    ProgressBar pb;
    ConnectionDetector connectionDetector;
    /**
     * Created on the main thread, so posted routes run there; onPause removes everything posted to
     * it.
     */
    Handler handler = new Handler();
    private SharedPreferences sharedPreferences;
    /**
     * Starts as the default orange and is replaced by each cached row's colour in onCreate, so
     * with several rows the last one wins.
     */
    private String themecolor = "#FFA500";
    private static String whitecolor = "#ffffff";
    /**
     * Stays empty when the cache has no rows, which selects the white background.
     */
    String backgroound="";
    RelativeLayout linearMainBackground;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        connectionDetector = new ConnectionDetector(this);
        // The same preferences file SplashScreenMain reads, so keys written here also drive its
        // routing.
        sharedPreferences = getSharedPreferences("TownSharedPrefs", Context.MODE_PRIVATE);
        // The configured id overwrites any id a previous saveTheme stored, before business_id is
        // read back below.
        saveBusinessId(UrlConfig.BUSINESS_ID);
        System.out.println("// business id:"+ UrlConfig.BUSINESS_ID);
        business_id = sharedPreferences.getString("business_id", "");

        linearMainBackground = findViewById(R.id.linearMainBackground);
        pb=findViewById(R.id.pb);
        imageView3=findViewById(R.id.imageView3);
        linearProgress=findViewById(R.id.linearProgress);
        // The key reads "saved" only after a successful saveTheme, so a first launch skips this
        // block and sets no background here.
        String colorDetails = sharedPreferences.getString("themecolors", "");
        System.out.println("splash:"+colorDetails);
        if(colorDetails.equals("saved")){
            db=new NotificationDb(getApplicationContext());
            List<BusinessData> item=db.getAllCartValues();
            // saveTheme empties the table before inserting, so one row is expected; with more rows
            // each later logo and colour overwrites the earlier.
            for(BusinessData cn:item){
                themecolor= cn.getThemecolor();
                backgroound= cn.getBackground();
                byte[] profile=cn.getImage_logo();
                // A row cached after a failed logo download has null bytes and leaves the image
                // empty.
                if(profile!=null){
                    Bitmap bitmap= BitmapFactory.decodeByteArray(profile, 0, profile.length);
                    imageView3.setImageBitmap(bitmap);
                }
                System.out.println("// profile:"+profile);
            }
            // saveTheme stores this flag as the string "true" (background_type "1") or "false".
            if(backgroound.equals("true")){
                // themecolor must be a string Color.parseColor accepts, such as "#FFA500";
                // saveTheme substitutes that default only for an empty value.
                linearMainBackground.setBackgroundColor(Color.parseColor(themecolor));
            }else {

                linearMainBackground.setBackgroundColor(Color.parseColor(whitecolor));
            }

        }


    }
    @Override
    protected void onResume() {
        super.onResume();
        // Both the progress row and the logo are hidden at the start of every resume, so a rerun
        // from SleepClass begins from the same state.
        linearProgress=findViewById(R.id.linearProgress);
        linearProgress.setVisibility(View.GONE);
        imageView3=findViewById(R.id.imageView3);
        imageView3.setVisibility(View.GONE);
        String colorDetails = sharedPreferences.getString("themecolors", "");
        System.out.println("splash:"+colorDetails);
        if(colorDetails.equals("saved")){
            // The logo is decoded again on each resume, while the background colour stays as
            // onCreate set it.
            imageView3.setVisibility(View.VISIBLE);
            db=new NotificationDb(getApplicationContext());
            List<BusinessData> item=db.getAllCartValues();
            for(BusinessData cn:item){
                byte[] profile=cn.getImage_logo();
                if(profile!=null){
                    Bitmap bitmap= BitmapFactory.decodeByteArray(profile, 0, profile.length);
                    imageView3.setImageBitmap(bitmap);
                }
                System.out.println("// profile:"+profile);
            }
            // Only the cached path waits SPLASH_DISPLAY_LENGTH (1000 ms) before leaving. The
            // network path leaves from saveTheme once the theme is cached.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Only login_status "1" goes to MainActivity; any other value, including the
                    // "" default for a missing key, goes to RegisterActivity. finish drops the
                    // splash from the back stack.
                    String loginstatus = sharedPreferences.getString("login_status", "");
                    System.out.println("splash:"+loginstatus);
                    if(loginstatus.equals("1")){
                              final Intent mainIntent = new Intent(SplashScreen.this, MainActivity.class);
                              SplashScreen.this.startActivity(mainIntent);
                              SplashScreen.this.finish();
                    }else{
                              final Intent mainIntent = new Intent(SplashScreen.this, RegisterActivity.class);
                              SplashScreen.this.startActivity(mainIntent);
                              SplashScreen.this.finish();
                    }


                }
            }, SPLASH_DISPLAY_LENGTH);


        }
        else{
            imageView3.setVisibility(View.GONE);
            connectionDetector = new ConnectionDetector(this);
            // Without a connection nothing is scheduled and the splash stays up behind the dialog;
            // returning to this screen after the settings screen runs onResume again and repeats
            // this check.
            if (!connectionDetector.isConnectingToInternet()) {
                ErrorAlert();
            } else {
                GetColors();

            }


        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Leaving or turning the screen drops the pending route; onResume posts it again.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is ignored: RESULT_OK replays the splash logic through SleepClass, and any
        // other result, such as RESULT_CANCELED, closes this screen.
        if (resultCode == RESULT_OK) {
            new SleepClass().execute();

        } else {
            finish();
        }
    }

    /**
     * Called from onResume when there is no cached theme and no connection. setCancelable(false)
     * keeps back presses and outside taps from dismissing it, so only Settings or Cancel closes
     * it.
     */
    public void ErrorAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        alertDialogBuilder.setTitle("No Internet Connection");

        alertDialogBuilder.setMessage("Please Connect to Internet")
                .setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        // Launches the system settings screen as a task of its own rather than on
                        // top of this one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })

                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

//Showing the alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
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

            // No background work is done; the task only returns to the main thread, where
            // onPostExecute calls onResume.
            return "success";



        }

        @Override
        protected void onPostExecute(String res) {
            onResume();
        }

    }
    /**
     * Fetches the theme in the background. saveTheme is called inside doInBackground, so the
     * blocking logo download runs off the main thread, which Android requires for network access.
     */
    public void GetColors() {
        class GetTheme extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before the request; every branch of onPostExecute hides
                // it again.
                linearProgress.setVisibility(View.VISIBLE);
            }
            @Override
            protected void onPostExecute(String s) {
                System.out.println("");
                super.onPostExecute(s);
                try {

                    // Parses the same response saveTheme handled in doInBackground. When success
                    // is 1, saveTheme has already started the next screen unless a field it reads
                    // was missing, so this only hides the progress row; otherwise it shows the
                    // server's message.
                    JSONObject jsonObject = new JSONObject(s);
                    String message = jsonObject.getString("message");
                    System.out.println("inside try" + message);
                    System.out.println("json:" + jsonObject);
                    int success = jsonObject.getInt("success");
                    System.out.println("inside try" + success);
                    if (success == 1) {

                        linearProgress.setVisibility(View.GONE);


                    }  else {


                        linearProgress.setVisibility(View.GONE);
                        Toast.makeText(SplashScreen.this, ""+message, Toast.LENGTH_SHORT).show();

                    }


                } catch (JSONException e) {

                    // Any response that does not parse as JSON holding message and success is
                    // reported as a slow connection.
                    linearProgress.setVisibility(View.GONE);
                    Toast.makeText(SplashScreen.this, "Slow internet..Check connection" , Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(Void... params) {
                // The id is appended as-is; with business_id "42" the URL ends in
                // "business_id=42".
                String Url = UrlConfig.URL_BUSINESS_THEME+"business_id="+business_id;
                System.out.println("producturl:2"+Url);
                RequestHandler rh = new RequestHandler();
                String s = rh.sendGetRequest(Url);
                System.out.println("GET Employee:" + s);
                // Runs before onPostExecute, so the theme is stored and routing begun before the
                // UI callback sees the response.
                saveTheme(s);
                return s;
            }
        }

        GetTheme getTheme = new GetTheme();
        getTheme.execute();
    }

    /**
     * Only when success is 1 does it download the logo, write preferences and the cache row, and
     * route by login_status. Every getString runs before those writes, so a missing field throws
     * JSONException, which is caught and logged, and nothing is stored.
     */
    private void saveTheme(String json) {
        System.out.println("splashscreen:"+json);
        try {

            JSONObject jsonObject = new JSONObject(json);
            String message = jsonObject.getString("message");
            System.out.println("inside try" + message);
            System.out.println("json:" + jsonObject);
            int success = jsonObject.getInt("success");
            System.out.println("inside try" + success);
            if (success == 1) {
                String app_name = jsonObject.getString("app_name");
                String business_id = jsonObject.getString("business_id");
                String theme_color = jsonObject.getString("theme_color");
                // An empty colour falls back to the same orange as the themecolor field.
                if (theme_color.equals("") || theme_color.length()<1) {
                    theme_color = "#FFA500";

                }
                String background_type = jsonObject.getString("background_type");
                String pay_btn = jsonObject.getString("pay_btn");
                String pay_btn_text = jsonObject.getString("pay_btn_text");
                String share_link= jsonObject.getString("share_link");
                String phone= jsonObject.getString("phone");
                String image_logo= jsonObject.getString("logo");
                String topics_count= jsonObject.getString("topics_count");
                String website= jsonObject.getString("website");
                String background_image= jsonObject.getString("background_image");
                // Blocks on the calling thread; returns null when the download or decode fails,
                // which leaves logoImage unchanged.
                logoBitmap = getBitmapFromURL(image_logo);
                System.out.println("getBitmap:"+logoBitmap);

                if (logoBitmap != null) {

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument 100 is ignored; these bytes are
                    // what onCreate and onResume decode later.
                    logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    logoImage = stream.toByteArray();
                    System.out.println("getBitmapbyt:"+logoImage);

                }
                // Both flags become the strings "true" or "false"; anything other than "1", such
                // as "0" or "", maps to "false".
                if(background_type.equals("1")){
                    background_type="true";
                }else{
                    background_type="false";
                }
                if(pay_btn.equals("1")){
                    pay_btn="true";
                }else{
                    pay_btn="false";
                }

                // retrieve is reset to 0, and the business_id from the response replaces the one
                // onCreate stored.
                saveColorDetails("saved",phone,website,business_id,topics_count,background_image,0);
                NotificationDb notificationDb=new NotificationDb(getApplicationContext());
                // Deleting first keeps one cached row, which is what the loops in onCreate and
                // onResume read; logoImage goes in as null if no logo was decoded.
                notificationDb.deleteAllCart();
                notificationDb.insertRegisterData(business_id,theme_color,background_type,pay_btn,app_name,pay_btn_text,share_link,logoImage);
                String loginstatus = sharedPreferences.getString("login_status", "");
                System.out.println("splash:"+loginstatus);
                // Same rule as the delayed route in onResume: "1" opens MainActivity, anything
                // else opens RegisterActivity.
                if(loginstatus.equals("1")){
                    final Intent mainIntent = new Intent(SplashScreen.this, MainActivity.class);
                    SplashScreen.this.startActivity(mainIntent);
                    SplashScreen.this.finish();
                }else{
                    final Intent mainIntent = new Intent(SplashScreen.this, RegisterActivity.class);
                    SplashScreen.this.startActivity(mainIntent);
                    SplashScreen.this.finish();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();

        }








    }
    /**
     * Most parameters fill the key of their name; colorname fills "themecolors", and
     * imagegifurl receives background_image. commit writes synchronously, so the values are on
     * disk before the database write and the navigation.
     */
    private void saveColorDetails(String colorname,String phone,String website,String business_id,String topics_count,String imagegifurl,int retrievestatus) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("themecolors", colorname);
        System.out.println("SHARE NAME:"+colorname);
        editor.putString("phone", phone);
        System.out.println("SHARE NAME:"+phone);
        editor.putString("website", website);
        System.out.println("SHARE NAME:"+website);
        editor.putString("business_id", business_id);
        System.out.println("SHARE NAME:"+business_id);
        editor.putString("topics_count", topics_count);
        editor.putInt("retrieve", retrievestatus);
        System.out.println("SHARE NAME:"+topics_count);
        editor.putString("imagegifurl", imagegifurl);
        System.out.println("SHARE NAME:"+website);
        editor.commit();
    }
    /**
     * Called in onCreate just before business_id is read back from the same preferences; commit
     * writes before returning.
     */
    private void saveBusinessId(String business_id){

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("business_id", business_id);
        System.out.println("SHARE NAME:"+business_id);
        editor.commit();

    }
    /**
     * Opens a connection to src, decodes the body with BitmapFactory.decodeStream and returns the
     * bitmap. Any IOException, including MalformedURLException for an unparsable src, is logged
     * and yields null; decodeStream also returns null for data that is not an image. finally
     * disconnects on every path.
     */
    public static Bitmap getBitmapFromURL(String src) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
