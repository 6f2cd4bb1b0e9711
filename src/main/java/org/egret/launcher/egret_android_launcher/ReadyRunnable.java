/*
 * Opens a page in the owner's web view, passing launcher through to openWebView.
 */
package org.egret.launcher.egret_android_launcher;

/** On the UI thread: opens the game page in the web view (web mode). */
class ReadyRunnable implements Runnable {
    private final NativeLauncher owner, launcher;
    private final String url;

    ReadyRunnable(NativeLauncher owner, NativeLauncher launcher) {
        // owner.gameUrl is read here, at construction, not when run executes.
        this(owner, launcher, owner.gameUrl);
    }

    ReadyRunnable(NativeLauncher owner, NativeLauncher launcher, String url) {
        this.owner = owner;
        this.launcher = launcher;
        this.url = url;
    }

    @Override
    public void run() {
        // This touches views, so the runnable must be posted to the UI thread.
        owner.openWebView(url, launcher);
    }
}
