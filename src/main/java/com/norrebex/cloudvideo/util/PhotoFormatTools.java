/*
 * Performs a blocking HTTP GET and decodes the body with BitmapFactory. A non-200 status throws an
 * exception naming the code and URL, and the connection is disconnected on every path.
 */
package com.norrebex.cloudvideo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image download helper.
 */
public class PhotoFormatTools {

    /** Fetches url and decodes it; blocks, so call it off the main thread. */
    public static Bitmap getImage(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connecting may take up to 5 s, and each read may wait up to 10 s; passing either limit
        // throws SocketTimeoutException.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode() + " for " + url);
            }
            InputStream in = conn.getInputStream();
            // decodeStream returns null for bytes it cannot decode, so callers get null rather
            // than an exception.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } finally {
            conn.disconnect();
        }
    }
}
