/*
 * Hosts the launch page or a web-mode game and links it to the launcher in both directions. open
 * turns on JavaScript, registers a Bridge and loads the url. updateState and callExternalInterface
 * build script calls and hand them to script, which posts them to the view's thread.
 * Bridge.callback runs on the page's side and finds its target in GameHost.interfaces, the static
 * map that the launcher's registered interfaces share.
 */
package org.egret.launcher.egretwebview;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.egret.launcher.egret_android_launcher.GameHost;
import org.egret.launcher.egret_android_launcher.NativeLauncher;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONObject;

/**
 * The web view of the launch page and of web-mode games. The page's script gets the launcher's states as
 * egretLauncherState(state, progress) and external calls as egretExternalInterface(name, value); it calls the
 * launcher's registered interfaces as egretLauncher.callback(name, value).
 */
public class EgretWebView extends WebView {

    public EgretWebView(Context context) {
        super(context);
    }

    public void open(String url, NativeLauncher launcher) {
        getSettings().setJavaScriptEnabled(true);
        // The interface is added before loadUrl so that the page loaded next can see
        // egretLauncher; one added after a load appears only at the following load.
        addJavascriptInterface(new Bridge(), "egretLauncher");
        loadUrl(url);
    }

    public void updateState(String state, int progress) {
        // JSONObject.quote turns the text into a quoted, escaped script literal, so the state
        // loadingGame at 100 runs as egretLauncherState("loadingGame",100).
        script("egretLauncherState(" + JSONObject.quote(state) + "," + progress + ")");
    }

    public void callExternalInterface(String functionName, String value) {
        script("egretExternalInterface(" + JSONObject.quote(functionName) + "," + JSONObject.quote(value) + ")");
    }

    /** States come from download threads too: the script runs on the view's thread. */
    private void script(final String script) {
        post(() -> evaluateJavascript(script, null));
    }

    /** What the page reaches as egretLauncher. */
    public static class Bridge {
        /**
         * Only methods with this annotation can be called from the page's script.
         */
        @JavascriptInterface
        public void callback(String name, String value) {
            INativePlayer.INativeInterface nativeInterface = GameHost.interfaces.get(name);
            // A name that was never registered is dropped without any answer to the page.
            if (nativeInterface != null) {
                nativeInterface.callback(value);
            }
        }
    }
}
