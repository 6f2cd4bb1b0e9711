/*
 * Runs the launcher in a fullscreen activity with no title bar. It creates a NativeLauncher in
 * onCreate and passes pause, resume and the Back key on to it. It finishes storage-permission
 * requests that NativeLauncher.loadRuntime started. It sends progress states to the optional
 * callback on the UI thread.
 */
package org.egret.launcher.egret_android_launcher;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class NativeActivity extends Activity {

    final String logTag = "Egret Launcher";
    /**
     * Stays null until a caller assigns it; while null, reportProgress drops every state.
     */
    protected NativeCallback progressCallback = null;
    protected NativeLauncher launcher =null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(logTag, "onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        launcher = new NativeLauncher(this);
    }

    void reportProgress(final String state, final int progress) {
        if (progressCallback != null) {
            // Posting to the UI thread lets the launcher report progress from any thread.
            runOnUiThread(new ProgressRunnable(this, state,progress));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1110 is the request code that NativeLauncher.loadRuntime passes to requestPermissions.
        if (requestCode == 1110){
            for (int i=0; i<permissions.length; ++i) {
                if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Below M the method only returns, because loadRuntime never asks for
                    // permission there.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            ToastUtil.show("No permission to write files");
                            return;
                        }
                        Log.d(logTag, "doLoadRuntime");
                        launcher.requestRuntime();
                    }
                    return;
                }
            }
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        if (launcher != null) {
            launcher.pauseRuntime();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        if (launcher != null) {
            launcher.resumeRuntime();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(logTag, "onDestroy");
        super.onDestroy();
        // Killing the process also clears static state such as NativeLoader's first-call-wins
        // fields, so the next launch starts from scratch.
        Process.killProcess(Process.myPid());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        Log.i(logTag, "onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK && launcher != null) {
            // Back only shows the runtime; the event still goes on to the default handling below.
            launcher.setRuntimeVisible(true);
        }

        return super.onKeyDown(keyCode, event);
    }

    NativeCallback getProgressCallback() {
        return progressCallback;
    }
}
