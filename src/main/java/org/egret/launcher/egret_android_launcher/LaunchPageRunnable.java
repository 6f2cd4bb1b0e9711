/*
 * A ReadyRunnable whose URL is the welcome page instead of gameUrl.
 */
package org.egret.launcher.egret_android_launcher;

/** On the UI thread: opens the launch page (gameWelcomeUrl) in the web view while the runtime loads. */
class LaunchPageRunnable extends ReadyRunnable {
    LaunchPageRunnable(NativeLauncher owner, NativeLauncher launcher) {
        // gameWelcomeUrl is read now, at construction.
        super(owner, launcher, owner.gameWelcomeUrl);
    }
}
