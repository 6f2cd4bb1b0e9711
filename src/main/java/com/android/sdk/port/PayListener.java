/*
 * Callback through which an adapter reports a payment's outcome.
 */
package com.android.sdk.port;

public interface PayListener {
    /** code 0: the payment in progress is paid; -1: the payment of payInfo failed. */
    void onCompleted(int code, PayInfo payInfo);
}
