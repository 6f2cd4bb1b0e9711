/*
 * Loads the runtime player from the installed jar, builds its options from RuntimeConfig's public
 * fields and starts it with the shared interface map, adding the returned view to the layout.
 * Afterwards visibility, pause, resume and calls into the game are forwarded to that one player.
 * The jar must be installed before construction, or construction fails.
 */
package org.egret.launcher.egret_android_launcher;

import android.content.Context;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dalvik.system.DexClassLoader;
import org.egret.runtime.launcherInterface.INativePlayer;

/**
 * Runs the installed runtime: loads its player from files/egret-dex.jar with the libraries of files/lib, hands it
 * the RuntimeConfig and the registered interfaces, and shows its view under the launcher's other views.
 */
public class GameHost {
    /** The runtime's player class in egret-dex.jar. */
    static final String PLAYER_CLASS = "org.egret.runtime.player.RuntimePlayer";
    /** The launcher's interfaces by name, for the runtime and for the page in the web view. */
    public static final Map<String, INativePlayer.INativeInterface> interfaces = new ConcurrentHashMap<>();

    private final INativePlayer player;

    public GameHost(Context context, FrameLayout layout, RuntimeConfig config) {
        File files = context.getFilesDir();
        Map<String, Object> options = new HashMap<>();
        try {
            // Arguments: the jar to load, the code cache for optimized code, the folder searched
            // for native libraries, and the app's loader as parent.
            ClassLoader loader = new DexClassLoader(new File(files, "egret-dex.jar").getPath(),
                    context.getCodeCacheDir().getPath(), new File(files, "lib").getPath(), context.getClassLoader());
            // Needs a public no-argument constructor; a class that does not implement
            // INativePlayer fails with ClassCastException, which the catch below does not wrap.
            player = (INativePlayer) loader.loadClass(PLAYER_CLASS).getDeclaredConstructor().newInstance();
            for (Field field : RuntimeConfig.class.getFields()) {
                // Each public field becomes an entry under its own name, e.g. "debug" maps to
                // config.debug; a null config throws NullPointerException.
                options.put(field.getName(), field.get(config));
            }
        } catch (ReflectiveOperationException e) {
            // player is final, so any reflective failure must abort construction.
            throw new IllegalStateException("cannot load the runtime", e);
        }
        // Index 0 puts the player's view beneath the views already in the layout.
        layout.addView(player.start(context, options, interfaces), 0);
    }

    public static void registerInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    public void setVisible(boolean isVisible) {
        player.setVisible(isVisible);
    }

    public void pause() {
        player.pause();
    }

    public void resume() {
        player.resume();
    }

    public void callExternalInterface(String functionName, String value) {
        player.callExternalInterface(functionName, value);
    }
}
