/*
 * Posts a launcher state to the activity's current progress callback.
 */
package org.egret.launcher.egret_android_launcher;

/** Hands a state to the activity's progressCallback on the UI thread. */
class ProgressRunnable implements Runnable {
    private final NativeActivity activity;
    private final String state;
    private final int progress;

    ProgressRunnable(NativeActivity activity, String state, int progress) {
        this.activity = activity;
        this.state = state;
        this.progress = progress;
    }

    @Override
    public void run() {
        // The callback is fetched when run executes, so the one set at that moment receives the
        // state; run must execute on the UI thread.
        activity.getProgressCallback().onCallback(state, progress);
    }
}
