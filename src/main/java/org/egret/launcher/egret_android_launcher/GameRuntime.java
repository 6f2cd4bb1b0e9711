/*
 * Holds a JSON description of the runtime and a paused flag toggled by pause and resume.
 */
package org.egret.launcher.egret_android_launcher;

import android.content.Context;
import android.util.Log;

/** The runtime the launcher runs, as it describes it ({"name":..., "runtimeVersion":..., ...}), paused or running. */
class GameRuntime {
    final String info;
    boolean paused = false;

    GameRuntime(String name, String opt, Context context) {
        // opt is spliced in raw and must start with a comma; e.g. name g and opt ,"v":1 give
        // {"name":"g","v":1}. name must hold no quotes.
        info = "{\"name\":\"" + name + "\"" + opt + "}";
        Log.d("Egret Launcher", "game runtime " + info);
    }

    void pause() {
        paused = true;
    }

    void resume() {
        paused = false;
    }
}
