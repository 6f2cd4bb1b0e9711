/*
 * Callback through which an adapter reports the result of a login.
 */
package com.android.sdk.port;

public interface LoginListener {
    /** code 0 with the user's id and name; 1 when the login failed. */
    void onLoginCompleted(int code, String userId, String userName);
}
