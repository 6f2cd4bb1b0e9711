package com.wancms.sdk.domain;

/** Stand-in (see WancmsSDKManager). */
public interface OnLoginListener {
    void loginSuccess(LogincallBack callBack);

    void loginError(LoginErrorMsg msg);
}
