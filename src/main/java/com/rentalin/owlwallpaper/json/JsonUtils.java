/*
 * Fetches a URL with a blocking HTTP GET and returns the whole body decoded as UTF-8, or null on a
 * non-200 status or any exception, so it must run off the main thread as the category task does.
 */
package com.rentalin.owlwallpaper.json;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonUtils {

    private Context context;

    public JsonUtils(Context context) {
        this.context = context;
    }

    /**
     * Downloads the body of url. Returns null when the request fails, which the callers read as
     * no connection.
     */
    public static String getJSONString(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 15 seconds, and the call then returns
            // null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 returns null, which callers treat the same as a failed
            // connection.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4 KB chunks and decodes only once at the end, so a multi-byte character
            // split across two chunks still decodes correctly.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early return and the exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
