/*
 * Posts the LoadingGame state with progress 100, which MainActivity's progress callback answers by
 * starting the runtime.
 */
package org.egret.launcher.egret_android_launcher;

/** On the UI thread: reports that the game can be loaded. */
class ShowGameRunnable implements Runnable {
    private final NativeLauncher launcher;

    ShowGameRunnable(NativeLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        launcher.notifyState(NativeLauncher.LoadingGame, 100);
    }
}
