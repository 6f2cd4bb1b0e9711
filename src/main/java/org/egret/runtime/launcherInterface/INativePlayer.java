/*
 * Defines how the launcher drives a game runtime. start receives the options and the name-keyed
 * interfaces the game may call back, and returns the view to show. The other methods forward
 * external calls, visibility and lifecycle to that running game.
 */
package org.egret.runtime.launcherInterface;

import android.content.Context;
import android.view.View;

import java.util.Map;

/** The runtime's player, as the launcher drives it. */
public interface INativePlayer {
    /** A function of the launcher's that the game calls by name. */
    interface INativeInterface {
        void callback(String message);
    }

    /** Starts the game with the options and interfaces given, and returns the view that shows it. */
    View start(Context context, Map<String, Object> options, Map<String, INativeInterface> interfaces);

    void callExternalInterface(String functionName, String value);

    void setVisible(boolean isVisible);

    void pause();

    void resume();
}
