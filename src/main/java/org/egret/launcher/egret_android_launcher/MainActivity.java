/*
 * Creates a bare FrameLayout, installs a progress callback that starts the runtime once the game
 * is ready to load, shows the loading image, then loads the runtime for the app's token.
 */
package org.egret.launcher.egret_android_launcher;

import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

/** The launcher Activity: shows the loading image, loads the runtime for the game's token and starts the game. */
public class MainActivity extends NativeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        setContentView(layout);
        // Must exist before loadRuntime, whose states reach it through getProgressCallback.
        progressCallback = new NativeCallback() {
            @Override
            public void onCallback(String state, int progress) {
                Log.i(logTag, "state: " + state + " " + progress);
                if (state.equals(NativeLauncher.LoadingGame)) {
                    // Other states are only logged; LoadingGame, sent by ShowGameRunnable, starts
                    // the runtime.
                    launcher.startRuntime(false);
                }
            }
        };
        launcher.initViews(layout, R.drawable.loading, 0);
        launcher.loadRuntime(getString(R.string.token));
    }
}
