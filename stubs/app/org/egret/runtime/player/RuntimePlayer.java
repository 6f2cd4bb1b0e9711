package org.egret.runtime.player;

import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.egret.runtime.launcherInterface.INativePlayer;

/**
 * Stand-in for the Egret runtime (egret-dex.jar with libegret.so), an engine not rebuilt here: the player that
 * GameHost loads. It shows a plain view, keeps the options and interfaces it is given, calls "@egretGameStarted"
 * once its view runs, and keeps what the launcher asks of it in calls.
 */
public class RuntimePlayer implements INativePlayer {
    /** The player started last. */
    public static RuntimePlayer current;
    public Map<String, Object> options;
    public View view;
    public final List<String> calls = new CopyOnWriteArrayList<>();
    private Map<String, INativeInterface> interfaces;

    @Override
    public View start(Context context, Map<String, Object> options, Map<String, INativeInterface> interfaces) {
        current = this;
        this.options = options;
        this.interfaces = interfaces;
        view = new View(context);
        view.post(() -> call("@egretGameStarted", ""));
        return view;
    }

    /** The game calls one of the launcher's interfaces. */
    public void call(String name, String value) {
        INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface != null) {
            nativeInterface.callback(value);
        }
    }

    @Override
    public void callExternalInterface(String functionName, String value) {
        calls.add(functionName + " " + value);
    }

    @Override
    public void setVisible(boolean isVisible) {
        view.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void pause() {
        calls.add("pause");
    }

    @Override
    public void resume() {
        calls.add("resume");
    }
}
