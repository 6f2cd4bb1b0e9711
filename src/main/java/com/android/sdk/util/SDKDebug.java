/*
 * Writes debug messages to Logcat under the tag SDKDebug.
 */
package com.android.sdk.util;

import android.util.Log;

public class SDKDebug {
    public static void rlog(String msg) {
        Log.d("SDKDebug", msg);
    }
}
