package com.wancms.sdk.domain;

/** Stand-in (see WancmsSDKManager): why a payment failed. */
public class PaymentErrorMsg {
    public String msg;

    public PaymentErrorMsg(String msg) {
        this.msg = msg;
    }
}
