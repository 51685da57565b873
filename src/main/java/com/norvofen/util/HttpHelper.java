package com.norvofen.util;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET of a full URL (parameters already in the query string). Returns the body,
 * or "" when the request fails; never null.
 */
public class HttpHelper {

    public static String get(String url) {
        String result = "";
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn != null) {
                conn.setConnectTimeout(3000);
                conn.setUseCaches(false);
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    result = new StreamReader().read(conn.getInputStream());
                }
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String request(String url) {
        return get(url);
    }
}
