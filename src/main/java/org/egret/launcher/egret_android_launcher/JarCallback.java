/*
 * Forwards one download's states to the launcher, tagged by key, under the launcher's lock.
 */
package org.egret.launcher.egret_android_launcher;

/** Follows the download of egret-dex.jar ("jar"): its success, progress or failure reach the launcher. */
class JarCallback implements NativeCallback {
    private final NativeLauncher launcher;
    /**
     * Tells the launcher which download succeeded or failed: "jar" by default, "so" for
     * SoCallback.
     */
    private final String key;

    JarCallback(NativeLauncher launcher) {
        this(launcher, "jar");
    }

    JarCallback(NativeLauncher launcher, String key) {
        this.launcher = launcher;
        this.key = key;
    }

    @Override
    public void onCallback(String state, int progress) {
        // The jar and the .so download on threads of their own; the launcher weighs both results.
        synchronized (launcher) {
            if (state.equals("success")) {
                launcher.onLoadSuccess(key);
            } else if (state.equals("loading")) {
                // The same percent goes as both arguments.
                launcher.reportLoadProgress(progress, progress);
            } else {
                // Any state other than success or loading counts as a failure.
                launcher.onLoadFailed(key);
            }
        }
    }
}
