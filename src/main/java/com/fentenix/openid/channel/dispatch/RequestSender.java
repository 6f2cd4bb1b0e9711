/*
 * Sends one HTTP POST per call and returns the response body as UTF-8 text; every I/O failure
 * becomes null after a warning log.
 */
package com.fentenix.openid.channel.dispatch;

import android.util.Log;

import com.fentenix.openid.core.net.NetworkSettings.ProxyConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Posts a request to a server over HTTP: params to serverUrl/path, directly or through a proxy. */
public class RequestSender {
    private final String serverUrl;

    public RequestSender(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /** The answer's body, or null when the request failed; a null proxy sends directly. */
    public String send(String path, String params, ProxyConfig proxy) {
        try {
            // Example: serverUrl "S" and path "abs" give "S/abs"; a null proxy opens the
            // connection with NO_PROXY, so no system proxy is used.
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/" + path)
                    .openConnection(proxy == null ? Proxy.NO_PROXY : proxy.toProxy());
            // Enabling output makes HttpURLConnection send a POST instead of a GET.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params.getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws an IOException for HTTP error statuses, so those also end in
            // null.
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            Log.w(ChannelManager.TAG, "request failed: " + path + " " + e);
            return null;
        }
    }
}
