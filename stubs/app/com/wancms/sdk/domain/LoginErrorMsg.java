package com.wancms.sdk.domain;

/** Stand-in (see WancmsSDKManager): why a login failed. */
public class LoginErrorMsg {
    public String msg;

    public LoginErrorMsg(String msg) {
        this.msg = msg;
    }
}
