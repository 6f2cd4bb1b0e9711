/*
 * One-shot POST helper: each request starts its own thread, sends the params as UTF-8, and
 * delivers the body or null.
 */
package org.egret.launcher.egret_android_launcher;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Posts form parameters off the UI thread and hands the answer's body, or null on a failure, to the callback. */
class HttpClient {
    /**
     * onResult runs on the worker thread, not the UI thread, so callers must post any view work.
     */
    interface Callback {
        void onResult(String body);
    }

    static void request(final String url, final String params, final Callback callback) {
        new Thread(() -> callback.onResult(post(url, params))).start();
    }

    private static String post(String url, String params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Enabling output makes this a POST.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params.getBytes(StandardCharsets.UTF_8));
            }
            // HTTP error statuses make getInputStream throw, so they also yield null.
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            Log.e("HttpClient", "request failed: " + url, e);
            return null;
        }
    }
}
