package com.wancms.sdk.domain;

/** Stand-in (see WancmsSDKManager): a payment that went through. */
public class PaymentCallbackInfo {
}
