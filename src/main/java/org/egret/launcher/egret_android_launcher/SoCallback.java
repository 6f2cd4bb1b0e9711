package org.egret.launcher.egret_android_launcher;

/** Follows the download of libegret.so ("so"). */
class SoCallback extends ArmeabiCallback {
    SoCallback(NativeLauncher launcher) {
        super(launcher, "so");
    }
}
