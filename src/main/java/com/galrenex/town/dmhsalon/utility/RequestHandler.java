package com.galrenex.town.dmhsalon.utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/** Plain HTTP requests to the business's back end. */
public class RequestHandler {

    /**
     * Blocking GET that returns the body. A failed request returns what was read so far, never
     * null, so the caller's JSON parsing fails instead.
     */
    public String sendGetRequest(String requestURL) {
        StringBuilder sb = new StringBuilder();
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(requestURL).openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
