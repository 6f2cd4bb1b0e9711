/*
 * Same handling as JarCallback, under the key "so".
 */
package org.egret.launcher.egret_android_launcher;

/** Follows the download of libegret.so ("so"). */
class SoCallback extends JarCallback {
    SoCallback(NativeLauncher launcher) {
        super(launcher, "so");
    }
}
