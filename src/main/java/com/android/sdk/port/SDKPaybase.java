/*
 * Base for channel adapters: subclasses implement initialize, show, enterGame and pay, and report
 * back through the listeners they receive or through mPayListener. The two protected helpers
 * finish a login or a payment for them, and the lifecycle hooks do nothing unless overridden.
 */
package com.android.sdk.port;

import android.app.Activity;

/** What the game calls for a channel's login, role data, payment and lifecycle; each channel's adapter extends it. */
public abstract class SDKPaybase {
    /** The player's role, set by the game before it pays. */
    public RoleBean mRoleBean;
    /** Gets the result of each payment. */
    public PayListener mPayListener;

    /**
     * An adapter reports readiness by calling listener.initCompleted, where code 0 means ready.
     */
    public abstract void initialize(Activity activity, InitInfo initinfo, InitListener listener);

    /** Shows the channel's login. */
    public abstract void show(Activity activity, LoginListener loginListener);

    public abstract void enterGame(RoleBean roleBean);

    public abstract void pay(Activity activity, PayInfo payInfo);

    public void onResume(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    /** Completes a channel login: the channel's username is the game's user id. */
    protected void getHYUserId(Activity activity, String username, LoginListener loginListener) {
        // The same username fills both the id and the name, always with code 0.
        loginListener.onLoginCompleted(0, username, username);
    }

    /** Completes the payment in progress, which the channel reported as paid, to mPayListener. */
    protected void verifytPayResult(Activity activity) {
        // Passes null as payInfo, so listeners must not depend on it for a success; mPayListener
        // must be set before this runs.
        mPayListener.onCompleted(0, null);
    }
}
