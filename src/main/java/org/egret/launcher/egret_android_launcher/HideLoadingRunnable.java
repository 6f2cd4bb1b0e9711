/*
 * Removes the loading view from the root layout and drops the reference; it touches views, so it
 * must run on the UI thread.
 */
package org.egret.launcher.egret_android_launcher;

/** Removes the loading image. */
class HideLoadingRunnable implements Runnable {
    private final NativeLauncher launcher;

    HideLoadingRunnable(NativeLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        launcher.rootLayout.removeView(launcher.loadingView);
        launcher.loadingView = null;
    }
}
