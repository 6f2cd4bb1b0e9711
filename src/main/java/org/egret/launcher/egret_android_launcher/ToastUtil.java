/*
 * Keeps a context for showing short toasts from anywhere.
 */
package org.egret.launcher.egret_android_launcher;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.Toast;

/** Shows short messages to the user. */
class ToastUtil {
    /**
     * Null until init runs, so show needs init first.
     */
    private static Context context;

    static void init(Context appContext, FrameLayout layout) {
        context = appContext;
    }

    static void show(String text) {
        // Toasts need a thread with a Looper, normally the UI thread.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
