package com.wancms.sdk;

import android.content.Context;

import com.wancms.sdk.domain.LoginErrorMsg;
import com.wancms.sdk.domain.LogincallBack;
import com.wancms.sdk.domain.OnLoginListener;
import com.wancms.sdk.domain.OnPaymentListener;
import com.wancms.sdk.domain.PaymentCallbackInfo;
import com.wancms.sdk.domain.PaymentErrorMsg;

/**
 * Stand-in for the wancms sign-in and billing SDK, a service not rebuilt here. A login succeeds only as the user
 * that a caller set in loginUser; a payment answers unpaid unless a caller set paid. It keeps what it was handed.
 */
public class WancmsSDKManager {
    public static String loginUser = null;
    public static boolean paid = false;
    private static WancmsSDKManager instance;

    public boolean floatViewShown = false;
    public boolean recycled = false;
    public String[] roleData, payData;

    public static WancmsSDKManager getInstance(Context context) {
        if (instance == null) {
            instance = new WancmsSDKManager();
        }
        return instance;
    }

    public void showLogin(Context context, boolean autoLogin, OnLoginListener listener) {
        if (loginUser != null) {
            listener.loginSuccess(new LogincallBack(loginUser));
        } else {
            listener.loginError(new LoginErrorMsg("not logged in"));
        }
    }

    public void showFloatView() {
        floatViewShown = true;
    }

    public void removeFloatView() {
        floatViewShown = false;
    }

    public void setRoleDate(Context context, String roleId, String roleName, String roleLevel, String serverId,
            String serverName, String diamond) {
        roleData = new String[] {roleId, roleName, roleLevel, serverId, serverName, diamond};
    }

    public void showPay(Context context, String roleId, String money, String serverId, String productname,
            String productdesc, String attach, OnPaymentListener listener) {
        payData = new String[] {roleId, money, serverId, productname, productdesc, attach};
        if (paid) {
            listener.paymentSuccess(new PaymentCallbackInfo());
        } else {
            listener.paymentError(new PaymentErrorMsg("unpaid"));
        }
    }

    public void recycle() {
        recycled = true;
    }
}
