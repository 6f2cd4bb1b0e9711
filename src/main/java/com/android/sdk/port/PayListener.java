package com.android.sdk.port;

public interface PayListener {
    /** code 0 when paid, -1 when the payment failed. */
    void onCompleted(int code, PayInfo payInfo);
}
