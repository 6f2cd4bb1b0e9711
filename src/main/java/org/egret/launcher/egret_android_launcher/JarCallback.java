package org.egret.launcher.egret_android_launcher;

/** On the UI thread: opens the launch page (gameWelcomeUrl) in the web view while the runtime loads. */
class JarCallback extends ReadyRunnable {
    JarCallback(NativeLauncher owner, NativeLauncher launcher) {
        super(owner, launcher, owner.gameWelcomeUrl);
    }
}
