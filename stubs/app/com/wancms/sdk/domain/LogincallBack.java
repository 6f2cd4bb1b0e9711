package com.wancms.sdk.domain;

/** Stand-in (see WancmsSDKManager): the user that logged in. */
public class LogincallBack {
    public String username;

    public LogincallBack(String username) {
        this.username = username;
    }
}
