/*
 * Holds the application context statically so the SDK can read the package name and internal files
 * folder from anywhere; init must run first, or both getters throw NullPointerException.
 */
package com.fentenix.openid.common;

import android.content.Context;

import java.io.File;

/** The app as the SDK sees it; the app hands its context to init() first. */
public final class DeviceInfo {
    private static Context context;

    private DeviceInfo() {
    }

    public static void init(Context appContext) {
        // The application context is kept, not the one passed in, so a passed Activity is not held
        // here.
        context = appContext.getApplicationContext();
    }

    /** The key that the app's statistics are kept under: its package name. */
    public static String getAppKey() {
        return context.getPackageName();
    }

    public static File getInternalDir() {
        return context.getFilesDir();
    }
}
