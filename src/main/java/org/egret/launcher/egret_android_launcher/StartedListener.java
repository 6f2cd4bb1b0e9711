/*
 * Runtime interface called when the game starts; it moves the screen from the launcher's views to
 * the game.
 */
package org.egret.launcher.egret_android_launcher;

import org.egret.runtime.launcherInterface.INativePlayer;

/** The game has started: reports it, closes the launch page and hides the loading image. */
class StartedListener implements INativePlayer.INativeInterface {
    private final NativeLauncher launcher;

    StartedListener(NativeLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void callback(String message) {
        // The state goes out first, then the web view closes, then the loading image is hidden
        // with no delay.
        launcher.notifyState(NativeLauncher.GameStarted, 100);
        launcher.destroyWebView();
        launcher.hideLoadingViewAfter(0);
    }
}
