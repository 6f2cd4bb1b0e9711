package com.wancms.sdk.domain;

/** Stand-in (see WancmsSDKManager). */
public interface OnPaymentListener {
    void paymentSuccess(PaymentCallbackInfo paymentCallbackInfo);

    void paymentError(PaymentErrorMsg paymentErrorMsg);
}
