/*
 * Collects the key-value parameters of a channel pay request and renders them as a form-encoded
 * query string.
 */
package com.fentenix.openid.channel.data;

import android.net.Uri;

/** The front data of a pay request: the parameters sent to the channel. */
public class PayRequest {
    private final Uri.Builder params = new Uri.Builder();

    public PayRequest put(String key, String value) {
        params.appendQueryParameter(key, value);
        return this;
    }

    /** The parameters, form-encoded. */
    public String toParams() {
        String query = params.build().getEncodedQuery();
        // With no parameters getEncodedQuery gives null, so an empty string is returned instead.
        return query == null ? "" : query;
    }
}
