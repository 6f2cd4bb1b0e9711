/*
 * Callback shared by launcher state reports and download tasks; progress is a percentage.
 */
package org.egret.launcher.egret_android_launcher;

/** Receives the launcher's states ("loadingRuntime", "gameStarted", ...) and downloads' states with their progress. */
public interface NativeCallback {
    void onCallback(String state, int progress);
}
