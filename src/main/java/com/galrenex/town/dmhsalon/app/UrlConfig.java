package com.galrenex.town.dmhsalon.app;

/**
 * Where the app finds its business's back end. Here that is the stand-in theme server of stubs/,
 * on this machine; URL_BUSINESS_THEME is read with "business_id=" appended.
 */
public class UrlConfig {
    public static String BUSINESS_ID = "101";
    public static String URL_BUSINESS_THEME = "http://localhost:8089/business_theme?";
}
