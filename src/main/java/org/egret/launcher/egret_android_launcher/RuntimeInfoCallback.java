/*
 * Bridges HttpClient's answer to the launcher's runtime-info handling.
 */
package org.egret.launcher.egret_android_launcher;

/** Passes the runtime-info server's answer to the launcher; a failed request (null) takes the fallback branch. */
class RuntimeInfoCallback implements HttpClient.Callback {
    private final NativeLauncher owner, launcher;

    RuntimeInfoCallback(NativeLauncher owner, NativeLauncher launcher) {
        this.owner = owner;
        this.launcher = launcher;
    }

    @Override
    public void onResult(String body) {
        // Runs on HttpClient's worker thread; owner.context must be a NativeActivity, and progress
        // starts at 0.
        owner.handleRuntimeInfo(body, 0, ((NativeActivity) owner.context).getProgressCallback(), launcher);
    }
}
