/*
 * End-to-end Robolectric tests of the Egret launcher. MainActivity's NativeLauncher asks
 * RuntimeInfoServer for runtime info, downloads or reuses the runtime jar and native library, and
 * starts the game in RuntimePlayer.current or in the EgretWebView. serve passes the server's urls
 * through system properties. create clears NativeLoader's statics to imitate a new process. start
 * wraps the progress callback to record each state in order, turns off the bundled config and
 * grants storage so that the launch runs. setUp clears the shared statics GameHost.interfaces and
 * RuntimePlayer.current.
 */
package org.egret.launcher.egret_android_launcher;

import static org.egret.launcher.egret_android_launcher.NativeLauncher.GameStarted;
import static org.egret.launcher.egret_android_launcher.NativeLauncher.LoadRuntimeFailed;
import static org.egret.launcher.egret_android_launcher.NativeLauncher.LoadingGame;
import static org.egret.launcher.egret_android_launcher.NativeLauncher.RequestingRuntime;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.egret.launcher.egretwebview.EgretWebView;

import org.egret.runtime.player.RuntimePlayer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import stub.RuntimeInfoServer;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Request code 1110 with this permission is what MainActivity asks for, as
     * storagePermissionIsAskedForAndItsRefusalShown checks.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * States are added from launcher threads while the test thread reads them, hence the
     * copy-on-write list.
     */
    final List<String> states = new CopyOnWriteArrayList<>();
    RuntimeInfoServer server;

    @Before
    public void setUp() throws Exception {
        serve("demo-token", "1.0");
        GameHost.interfaces.clear();
        RuntimePlayer.current = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Serves the runtime of the version given to the token given, in place of the server before. */
    void serve(String token, String runtimeVersion) throws Exception {
        // Stopping the old server first frees it. The info url then points at /info of the new
        // server and the cloud base at its root.
        if (server != null) {
            server.stop();
        }
        server = new RuntimeInfoServer(token, runtimeVersion);
        System.setProperty("egret.runtimeInfoUrl", server.url() + "/info");
        System.setProperty("egret.cloudBaseUrl", server.url());
    }

    /** A new process: the launcher's statics start empty. */
    static ActivityController<MainActivity> create() throws Exception {
        NativeLoader.appContext = null;
        // runtimeVersionInfo and appContext are static and would otherwise carry the previous
        // launch's answer into this one.
        Field version = NativeLoader.class.getDeclaredField("runtimeVersionInfo");
        version.setAccessible(true);
        version.set(null, null);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Starts the launcher Activity without the bundled egret.mc, after the settings given, and grants the storage. */
    ActivityController<MainActivity> start(Consumer<NativeLauncher> settings) throws Exception {
        states.clear();
        ActivityController<MainActivity> controller = create();
        MainActivity activity = controller.get();
        NativeCallback callback = activity.progressCallback;
        // The wrapper records the state and still forwards it, so the activity's own handling runs
        // too.
        activity.progressCallback = (state, progress) -> {
            states.add(state);
            callback.onCallback(state, progress);
        };
        activity.launcher.disableConfig();
        settings.accept(activity.launcher);
        // The launch starts from a granted permission result, so the settings must be in place
        // before this call.
        activity.onRequestPermissionsResult(1110, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        return controller;
    }

    /** The name that the server serves the runtime file of key ("jar", "v7a", ...) under. */
    String served(String key) throws Exception {
        // The server lists each file as a /files/ path under its key; cutting the prefix gives the
        // file name.
        return server.msg.getString(key).substring("/files/".length());
    }

    /** Leaves the server's runtime file of key in the launcher's download folder, as an earlier download did. */
    void cache(String key) throws Exception {
        File cache = new File(Environment.getExternalStorageDirectory(), ".egret");
        cache.mkdirs();
        // The bytes are exactly those the server serves, so the launcher can take the file as an
        // earlier complete download.
        Files.write(new File(cache, served(key)).toPath(), server.files.get(served(key)));
    }

    @Test
    public void startsTheGameWithTheServersRuntimeAndReusesIt() throws Exception {
        MainActivity activity = start(launcher -> { }).get();
        // On a first launch the launcher copies the jar to egret-dex.jar, unzips libegret.so into
        // lib and saves version 1.0 in LauncherData. The loading view is gone once the game
        // starts. Three requests reach the server.
        Wait.until(() -> states.contains(GameStarted));
        assertEquals(RequestingRuntime, states.get(0));
        assertTrue(states.indexOf(LoadingGame) < states.indexOf(GameStarted));
        File files = activity.getFilesDir();
        assertArrayEquals(server.files.get(served("jar")), Files.readAllBytes(new File(files, "egret-dex.jar").toPath()));
        assertTrue(new File(files, "lib/libegret.so").exists());
        assertEquals("1.0", activity.getSharedPreferences("LauncherData", Context.MODE_PRIVATE).getString("version", ""));
        assertEquals(server.url() + "/game/index.html", RuntimePlayer.current.options.get("gameUrl"));
        assertNull(activity.launcher.loadingView);
        assertEquals(3, server.requests.size());

        // A second launch in a fresh process finds version 1.0 and its files in place, so a single
        // request is made and nothing is downloaded again.
        server.requests.clear();
        start(launcher -> { });
        Wait.until(() -> states.contains(GameStarted));
        assertEquals(1, server.requests.size());
    }

    @Test
    public void bundledEgretMcIsUsedInsteadOfTheServer() throws Exception {
        // With version 1.0 saved and storage already granted, create alone starts the game from
        // the bundled egret.mc. Its game url wins, and the server gets no request.
        RuntimeEnvironment.getApplication().getSharedPreferences("LauncherData", Context.MODE_PRIVATE).edit()
                .putString("version", "1.0").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        create();
        assertEquals("https://game.example/bundled/index.html", RuntimePlayer.current.options.get("gameUrl"));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void runtimeComesFromBundledAssetsOrACachedDownload() throws Exception {
        // For version 2.0 with downloads cached for every ABI, the jar comes from the bundled
        // assets, whose text names 2.0. The library still ends in lib, and only one request is
        // made.
        serve("demo-token", "2.0");
        for (String abi : new String[] {"armeabi", "v7a", "x86"}) {
            cache(abi);
        }
        MainActivity activity = start(launcher -> { }).get();
        Wait.until(() -> states.contains(GameStarted));
        assertEquals("bundled egret runtime 2.0\n",
                new String(Files.readAllBytes(new File(activity.getFilesDir(), "egret-dex.jar").toPath())));
        assertTrue(new File(activity.getFilesDir(), "lib/libegret.so").exists());
        assertEquals(1, server.requests.size());
    }

    @Test
    public void runtimeThatCannotBeInstalledReportsLoadRuntimeFailed() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // The jar is cached so no download is needed, but the folder makes the copy fail.
        // LoadRuntimeFailed is reported and the launcher still goes on to LoadingGame.
        new File(files, "egret-dex.jar").mkdirs(); // a folder where the jar is to be copied
        cache("jar");
        start(launcher -> { });
        Wait.until(() -> states.contains(LoadRuntimeFailed) && states.contains(LoadingGame));

        // Serving 2.0 against the same folder fails the same way, and no player is started.
        serve("demo-token", "2.0");
        start(launcher -> { });
        Wait.until(() -> states.contains(LoadRuntimeFailed) && states.contains(LoadingGame));
        assertNull(RuntimePlayer.current);
    }

    @Test
    public void serverFailureFallsBackToTheSavedRuntime() throws Exception {
        // When the info request fails, the saved version and game url are the fallback. States run
        // through LoadRuntimeFailed and the game starts from the saved url.
        RuntimeEnvironment.getApplication().getSharedPreferences("LauncherData", Context.MODE_PRIVATE).edit()
                .putString("version", "0.9").putString("gameUrl", "https://game.example/saved.html").commit();
        server.stop();
        start(launcher -> { });
        Wait.until(() -> states.contains(GameStarted));
        assertEquals(List.of(RequestingRuntime, LoadRuntimeFailed, LoadingGame, GameStarted), states);
        assertEquals("https://game.example/saved.html", RuntimePlayer.current.options.get("gameUrl"));

        // A server set up for another token also ends in LoadRuntimeFailed, and the saved url is
        // used again.
        serve("another-token", "1.0");
        RuntimePlayer.current = null;
        start(launcher -> { });
        Wait.until(() -> states.contains(GameStarted));
        assertEquals(List.of(RequestingRuntime, LoadRuntimeFailed, LoadingGame, GameStarted), states);
        assertEquals("https://game.example/saved.html", RuntimePlayer.current.options.get("gameUrl"));
    }

    @Test
    public void failedDownloadReportsLoadRuntimeFailed() throws Exception {
        // Swapping the served jar for other bytes fails the launch with LoadRuntimeFailed, and the
        // launcher still moves on.
        server.files.put(served("jar"), "tampered".getBytes());
        start(launcher -> { });
        Wait.until(() -> states.contains(LoadRuntimeFailed) && states.contains(LoadingGame));

        // With no files served at all, the download fails, no jar is left in filesDir and no
        // player is started.
        server.files.clear();
        start(launcher -> { });
        Wait.until(() -> states.contains(LoadRuntimeFailed) && states.contains(LoadingGame));
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "egret-dex.jar").exists());
        assertNull(RuntimePlayer.current);
    }

    @Test
    public void webModeOpensTheGameInTheWebView() throws Exception {
        // mode 0 in the info selects web mode: the game url loads in the web view and no
        // RuntimePlayer is created.
        server.msg.put("mode", 0);
        AtomicReference<String> shared = new AtomicReference<>();
        NativeLauncher launcher = start(l -> l.setExternalInterface("share", shared::set)).get().launcher;
        Wait.until(() -> launcher.webView != null);
        ShadowWebView page = shadowOf(launcher.webView);
        assertEquals(server.url() + "/game/index.html", page.getLastLoadedUrl());
        // Calls to the game become egretExternalInterface scripts on the page. The page's Bridge
        // calls reach the interface registered on the launcher.
        launcher.callExternalInterface("score", "7");
        Wait.until(() -> "egretExternalInterface(\"score\",\"7\")".equals(page.getLastEvaluatedJavascript()));
        ((EgretWebView.Bridge) page.getJavascriptInterface("egretLauncher")).callback("share", "hi");
        assertEquals("hi", shared.get());
        assertNull(RuntimePlayer.current);
    }

    @Test
    public void externalInterfacesGoBothWays() throws Exception {
        AtomicReference<String> shared = new AtomicReference<>();
        NativeLauncher launcher = start(l -> {
            // Names containing | or starting with @ are not put into GameHost.interfaces; a plain
            // name is.
            l.setExternalInterface("share|all", shared::set);
            l.setExternalInterface("@share", shared::set);
            l.setExternalInterface("share", shared::set);
        }).get().launcher;
        Wait.until(() -> states.contains(GameStarted));
        assertFalse(GameHost.interfaces.containsKey("share|all") || GameHost.interfaces.containsKey("@share"));
        RuntimePlayer.current.call("share", "hi");
        assertEquals("hi", shared.get());
        launcher.callExternalInterface("score", "7");
        assertTrue(RuntimePlayer.current.calls.contains("score 7"));
        // The game's @loadGameHtmlFailed message is handled by the launcher itself and reports
        // LoadRuntimeFailed.
        RuntimePlayer.current.call("@loadGameHtmlFailed", "");
        assertTrue(states.contains(LoadRuntimeFailed));
    }

    @Test
    public void lifecycleAndBackKeyReachTheRuntime() throws Exception {
        ActivityController<MainActivity> controller = start(launcher -> { });
        Wait.until(() -> states.contains(GameStarted));
        // Activity pause and resume reach the player in that order.
        controller.pause().resume();
        assertEquals(List.of("pause", "resume"), RuntimePlayer.current.calls);
        // Back while the game view is hidden makes it visible again.
        RuntimePlayer.current.view.setVisibility(View.INVISIBLE);
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, RuntimePlayer.current.view.getVisibility());
        assertTrue(controller.pause().stop().destroy().get().isDestroyed());
    }

    @Test
    public void storagePermissionIsAskedForAndItsRefusalShown() throws Exception {
        // Without a grant, create asks for storage with code 1110. A refusal shows the toast, and
        // the server is never asked.
        MainActivity activity = create().get();
        assertEquals(1110, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1110, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("No permission to write files", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void startGameJoinsItsParameterAndPassesTheSettings() throws Exception {
        NativeLauncher launcher = start(l -> {
            l.clearGameCache = 1;
            l.logLevel = 2;
            l.loadingTimeout = 5;
            l.preloadPath = "/preload";
            l.disableNativeRender();
        }).get().launcher;
        Wait.until(() -> states.contains(GameStarted));
        // Two startGame calls join their parameters after a ?, so a=1 then b=2 gives
        // index.html?a=1&b=2.
        launcher.startGame(true, "a=1", 9);
        launcher.startGame(true, "b=2", 9);
        Map<String, Object> options = RuntimePlayer.current.options;
        assertEquals(server.url() + "/game/index.html?a=1&b=2", options.get("gameUrl"));
        // Integer settings arrive as Integer, while loadingTimeout and the timeout argument arrive
        // as Long. disableNativeRender becomes NO, and the first argument becomes debug.
        assertEquals(List.of(1, 2, 5L, "/preload", "NO", true, 9L), List.of(options.get("clearCache"),
                options.get("logLevel"), options.get("loadingTimeout"), options.get("preloadPath"),
                options.get("nativeRender"), options.get("debug"), options.get("timeout")));
    }

    @Test
    public void launchPageShowsWhileTheRuntimeLoads() throws Exception {
        // With closeLoadingViewAutomatically at 0, welcome.html stays open after the runtime
        // loads, and the last state script is loadingGame at 100.
        NativeLauncher launcher = start(l -> l.closeLoadingViewAutomatically = 0).get().launcher;
        Wait.until(() -> RuntimePlayer.current != null);
        ShadowWebView page = shadowOf(launcher.webView);
        assertEquals(server.url() + "/game/welcome.html", page.getLastLoadedUrl());
        Wait.until(() -> "egretLauncherState(\"loadingGame\",100)".equals(page.getLastEvaluatedJavascript()));
        launcher.setWebViewBackgroundTransparent(true);
        assertEquals(Color.TRANSPARENT, page.getBackgroundColor());
        // The game's @egretCustomGameStarted closes the web view and reports GameStarted.
        RuntimePlayer.current.call("@egretCustomGameStarted", "");
        assertNull(launcher.webView);
        assertTrue(states.contains(GameStarted));

        RuntimePlayer.current = null;
        NativeLauncher shut = start(l -> {
            l.closeLoadingViewAutomatically = 0;
            // After disableLaunchPage there is no web view, even with automatic closing off.
            l.disableLaunchPage();
        }).get().launcher;
        Wait.until(() -> RuntimePlayer.current != null);
        assertNull(shut.webView);
    }

    @Test
    public void nativeLoaderNamesUnzipsAndChoosesTheAbi() throws Exception {
        // The name is the last path segment with the query dropped.
        assertEquals("b.jar", NativeLoader.fileNameFromUrl("https://host/a/b.jar?v=1"));
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File zip = new File(dir, "so.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Only the named entry is asked for, and the ../outside.so entry leaves nothing above
            // lib.
            out.putNextEntry(new ZipEntry("../outside.so"));
            out.putNextEntry(new ZipEntry("libegret.so"));
        }
        NativeLoader.unzip(zip.getPath(), dir + "/lib/", "libegret.so");
        assertTrue(new File(dir, "lib/libegret.so").exists());
        assertFalse(new File(dir, "outside.so").exists());
        // arm64-v8a is passed over for armeabi-v7a, and a list with no ARM ABI falls back to
        // armeabi.
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a", "armeabi-v7a", "armeabi"});
        assertEquals("armeabi-v7a", NativeLoader.getAbi());
        ShadowBuild.setSupportedAbis(new String[] {"x86_64"});
        assertEquals("armeabi", NativeLoader.getAbi());
    }
}
