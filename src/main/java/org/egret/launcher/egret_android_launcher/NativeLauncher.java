/*
 * Gets the runtime description, either from an encoded egret.mc asset or from the server using the
 * token. It then picks web mode or native mode and installs or reuses the runtime jar and native
 * library before the game is started in a GameHost. Control runs loadRuntime, then the permission
 * check, then requestRuntime, then handleRuntimeInfo. From there it either reaches the ready state
 * at once or waits for two NativeLoader loads whose results meet in onLoadSuccess and
 * onLoadFailed. Shared preferences keep the last installed runtime version, game version and game
 * URL as a fallback. The context must be a NativeActivity, and initViews must run before any view
 * is shown.
 */
package org.egret.launcher.egret_android_launcher;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;

import org.egret.launcher.egretwebview.EgretWebView;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONObject;

public class NativeLauncher {

    static {
        System.loadLibrary("launcher");
    }

    // ---------------   process  ----------------
    public final static String  LoadingRuntime = "loadingRuntime";
    /**
     * LoadingGame always reaches the web view with progress 100, whatever the caller passes.
     */
    public final static String  LoadingGame = "loadingGame";
    public final static String  GameStarted = "gameStarted";
    public final static String  RequestingRuntime = "requestingRuntime";
    public final static String  RetryRequestingRuntime = "retryRequestingRuntime";
    public final static String  LoadRuntimeFailed = "loadRuntimeFailed";
    // ------------------  RuntimeConfig ----------------------------------
    public int clearGameCache = 0;
    public int closeLoadingViewAutomatically = 1;
    public int logLevel = 0;
    /**
     * Goes to RuntimeConfig.loadingTimeout. This is separate from the loadingTimeout argument of
     * startGame, which goes to RuntimeConfig.timeout.
     */
    public long loadingTimeout = 0;
    public String preloadPath = "";
    public String launchPageUrl = "";

    private boolean isWebMode = false;
    private String runtimeVersion = "",token = "";
    String gameVersion = "",gameUrl= "";
    private String armeabiUrl = "",v7aUrl = "",x86Url = "",jarUrl = "";
    /**
     * Becomes YES only when the server sends nativeRender 1 and disableNativeRender has not been
     * called. Nothing here resets it.
     */
    private String nativeRenderFlag = "NO";
    private String extraArgs = "";
    private boolean runtimeLoaded = false;

    private boolean nativeRenderEnabled = true;
    private boolean configEnabled = true;
    private boolean localLaunchPageEnabled = true;
    /**
     * loadRuntime checks only permissions[0].
     */
    private static String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final String frameworkVersion = "0.1.9";

    EgretWebView webView = null;
    private GameHost gameHost = null;
    FrameLayout rootLayout = null;
    private int gameShowDelay = 0;
    ImageView loadingView = null;
    Context context;
    private String egretDir;

    /**
     * When this asset exists, its decoded contents replace the server request.
     */
    private final String configFileName = "egret.mc";
    // Settings: a run points them at another server with -Degret.runtimeInfoUrl=... and -Degret.cloudBaseUrl=...
    private final String runtimeInfoUrl = System.getProperty("egret.runtimeInfoUrl", "https://cloud.egret.com/microclient/api/public/pubGetInfo");
    private final String cloudBaseUrl = System.getProperty("egret.cloudBaseUrl", "https://cloud.egret.com");
    private final String prefsName = "LauncherData";
    private final String versionKey = "version";
    private final String gameVersionKey = "gameVersion" ;
    private final String gameUrlKey = "gameUrl";


    public NativeLauncher(Context context)
    {
        egretDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.egret/";
        new File(egretDir).mkdir();
        // NativeLoader keeps only the first context, directory and launcher it receives. A later
        // NativeLauncher in the same process does not replace them.
        NativeLoader.init(context,egretDir,this);
        this.context = context;
    }
    private void showLoadingView(int drawableId, int delay)
    {
        // A non-positive drawableId shows nothing and leaves loadingView null, so
        // hideLoadingViewAfter then does nothing.
        if(drawableId > 0){
            loadingView = new ImageView(context);
            loadingView.setBackgroundResource(drawableId);
            FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(loadingView,params);
            // Negative delays count as zero. With zero the view stays up until
            // hideLoadingViewAfter is called.
            gameShowDelay = delay <= 0 ? 0 : delay;
            if (gameShowDelay > 0) {
                hideLoadingViewAfter(gameShowDelay);
            }

        }

    }
    /**
     * Schedules removal of the loading view on rootLayout. If showLoadingView was given a positive
     * delay, only a call with that same delay is honoured. For example, with gameShowDelay 3000,
     * hideLoadingViewAfter(500) is ignored and hideLoadingViewAfter(3000) posts the runnable.
     */
    public void hideLoadingViewAfter(long delay) {

        if (loadingView != null) {
            Runnable loadingRunnable = new HideLoadingRunnable(this);
            if (gameShowDelay == 0) {
                rootLayout.postDelayed(loadingRunnable, delay);
            } else {
                if (delay == gameShowDelay) {
                    rootLayout.postDelayed(loadingRunnable, delay);
                }
            }
        }


    }
    /**
     * Stores the token for the server request and makes sure external storage is writable before
     * requestRuntime runs. On M or later a missing permission prompts the user, and the activity's
     * onRequestPermissionsResult continues the flow. Below M a missing permission only shows a
     * toast.
     */
    public void loadRuntime(String token) {
        Log.d("Egret Launcher", "load runtime ");
        Log.d("Egret Launcher", "token: " + token);
        this.token = token;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (context.checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                ((NativeActivity)context).requestPermissions(permissions, 1110);
            }
            else
                requestRuntime();
        }
        else {
            int permissionCheck = context.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    context.getPackageName());

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.show("No permission to write files");
            }
            else {
                requestRuntime();
            }
        }
    }
    /**
     * Returns true only when egret.mc was found and handed to handleRuntimeInfo. A disabled
     * config, a missing asset or an exception returns false, and requestRuntime then asks the
     * server.
     */
    private boolean loadLocalConfig(){
        if(!configEnabled)
            return false;
        NativeCallback progressCallback = ((NativeActivity)context).getProgressCallback();
        try {
            //get file list
            String[] fileList = context.getAssets().list("");
            //if assets contains egret.mc
            for (String f: fileList) {
                if(f.equals(configFileName)){
                    InputStream istr = context.getAssets().open(configFileName);
                    // The whole asset is read with one read call into a buffer sized by
                    // available().
                    int size = istr.available();
                    byte[]  temp = new byte[size];
                    istr.read(temp);
                    istr.close();
                    // Passing updateState 0 lets handleRuntimeInfo take the native install path
                    // for a local config.
                    String info = new String(NativeLoader.decodeInfoJson(temp));
                    handleRuntimeInfo(info, 0, progressCallback,this);
                    return true;
                }

            }

        }
        catch (Exception e){
            e.printStackTrace();
            // After reporting the failure the method returns false, so requestRuntime still falls
            // back to the server request.
            progressCallback.onCallback(LoadRuntimeFailed,0);
        }
        return false;
    }

    public void requestRuntime()
    {
        if(loadLocalConfig()) {
        } else {
            notifyState(RequestingRuntime,0);
            // The token travels as a form-style body; RuntimeInfoCallback handles the reply.
            HttpClient.request(runtimeInfoUrl,"token=" + token,new RuntimeInfoCallback(this,this));
        }
    }

    public void startRuntime(boolean isDebug){
        startGame(isDebug,"",30);
    }

    public void startRuntime(boolean isDebug,long loadingTimeout){
        startGame(isDebug,"",loadingTimeout);
    }

    /**
     * Only logs unless runtimeLoaded has been set by handleRuntimeInfo, onLoadSuccess or
     * onLoadFailed. extraParam is added to gameUrl as a query: a.html with x=1 becomes a.html?x=1,
     * and a.html?v=2 becomes a.html?v=2&x=1. gameUrl keeps the change, so each later call appends
     * again.
     */
    public void startGame(boolean isDebug, String extraParam, long loadingTimeout) {
        if(!runtimeLoaded) {
            Log.e("Egret Launcher", "runtime is not loaded");
        } else {
            registerLoadFailedListener();
            // The fallback to a saved runtime starts the game too; it must hear that the game started.
            registerStartedListener();
            if (extraParam.length() > 0) {
                if (gameUrl.contains("?")) {
                    gameUrl += "&" + extraParam;
                } else {
                    gameUrl += "?" + extraParam;
                }
            }
            startRuntimeHost(isDebug,loadingTimeout);
        }
    }
    public void notifyState(String state, int progress)
    {
        ((NativeActivity)context).reportProgress(state, progress);
        if(webView != null) {
            if (state.equals(LoadingGame))
                webView.updateState(state, 100);
            else
                webView.updateState(state, progress);
        }
    }
    /**
     * Branches three ways. Unparsable info falls back to the saved runtime. Web mode opens the
     * ready page. Native mode with updateState 0 and a game URL either reuses the installed
     * runtime or downloads the jar and library. Any other case takes the same fallback as a parse
     * failure.
     */
    final void handleRuntimeInfo(String infoJson, int updateState,NativeCallback progressCallback,NativeLauncher launcher) {
        if(!parseRuntimeInfo(infoJson)){
            Log.e("Egret Launcher", "check runtime version failed");
            reportLoadProgress(-1,-1);
            SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // A saved version shows that an earlier load installed both files; only then is the
            // runtime marked loaded without new downloads.
            if(preferences.getString(versionKey,"").length() > 1)
                runtimeLoaded = true;
            // The saved game URL replaces whatever the failed parse left in gameUrl.
            gameUrl = preferences.getString(gameUrlKey,"");
            showGameReady();
            return;
        }
        // opt is a run of JSON members beginning with a comma. It carries the runtime version,
        // framework version and token.
        String opt = ",\"runtimeVersion\":\"" + runtimeVersion + "\"," +
                "\"frameworkVersion\":"+"\"" + frameworkVersion + "\"," +
                "\"token\":\"" + token + "\"";
        if(isWebMode){
            ((NativeActivity)context).runOnUiThread(new ReadyRunnable(this,launcher));
            gameRuntime = new GameRuntime("Launcher",opt,context);
        }
        else if(updateState == 0 && gameUrl.length() > 0){
            if(localLaunchPageEnabled)
                ((NativeActivity) context).runOnUiThread(new LaunchPageRunnable(this, launcher));

            registerStartedListener();
            gameRuntime = new GameRuntime("Launcher",opt,context);

            SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            String version = preferences.getString(versionKey,"");
            String lastgameVersion =preferences.getString(gameVersionKey,"");
            // The clear-cache flag from parseRuntimeInfo is dropped when the game version is
            // unchanged, so a clear happens only with a new game version.
            if(lastgameVersion.equals(gameVersion)){
                clearCacheFlag = 0;
            }
            // Same runtime version: the files are already installed, so only the game version and
            // URL are saved, and only when the game version changed.
            if(version.equals(runtimeVersion)) {
                Log.d("Egret Launcher", "version not change " + runtimeVersion);
                runtimeLoaded = true;
                if(!lastgameVersion.equals(gameVersion)){
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(gameVersionKey,gameVersion);
                    editor.putString(gameUrlKey,gameUrl);
                    editor.commit();
                }
                reportLoadProgress(100,100);
                showGameReady();
            } else {
                // setNativeInfo keeps only its first values, which name the bundled assets. For
                // example, version 1.2 with abi x86 looks for 1.2_x86.so and 1.2_egret-dex.jar.
                NativeLoader.setNativeInfo(runtimeVersion,NativeLoader.getAbi());
                JarCallback jarCallback = new JarCallback(this);
                SoCallback soCallback = new SoCallback(this);
                // Both states restart at pending. The callbacks act only once both are non-zero.
                jarLoadState = soLoadState = 0;

                NativeLoader.loadResource(jarUrl,"egret-dex.jar",jarCallback,true);

                String zipfile = "";
                String abi = NativeLoader.getAbi();
                // getAbi returns only armeabi, armeabi-v7a or x86, so i is always 0 to 2 and one
                // URL is chosen.
                int i = -1;
                switch (abi) {
                    case "armeabi":
                        i = 0;
                        break;
                    case "armeabi-v7a":
                        i = 1;
                        break;
                    case "x86":
                        i = 2;
                        break;
                }
                switch (i) {
                    case 0:
                        zipfile = armeabiUrl;
                        break;

                    case 1:
                        zipfile = v7aUrl;
                        break;

                    case 2:
                        zipfile = x86Url;
                        break;

                }
                // libegret.so does not end in .jar, so installFile unzips the downloaded archive
                // into the files lib directory.
                NativeLoader.loadResource(zipfile,"libegret.so",soCallback,true);
                return;
            }
        } else {
            Log.e("Egret Launcher", "check runtime version failed");
            reportLoadProgress(-1,-1);
            SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            if(preferences.getString(versionKey,"").length() > 1)
                runtimeLoaded = true;
            gameUrl = preferences.getString(gameUrlKey,"");
            showGameReady();
        }
    }
    /**
     * 0 means pending, 1 loaded and -1 failed, one state per download.
     */
    private int jarLoadState = 0;
    private int soLoadState = 0;
    /**
     * Keys containing jar mark the jar; every other key marks the library. Once both have
     * finished, two successes save the new runtime version, game version and URL. A mix of success
     * and failure keeps the old saved runtime if there is one.
     */
    void onLoadSuccess(String key){
        Log.d("Egret Launcher", "load success " + key);

        if(key.contains("jar"))
            jarLoadState = 1;
        else
            soLoadState = 1;

        if(jarLoadState !=0 && soLoadState != 0){
            if(jarLoadState == 1 && soLoadState == 1) {
                SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(versionKey,runtimeVersion);
                editor.putString(gameVersionKey,gameVersion);
                editor.putString(gameUrlKey,gameUrl);
                editor.commit();
                runtimeLoaded = true;
                showGameReady();
            }
            else {
                reportLoadProgress(-1,-1);
                SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                if(preferences.getString(versionKey,"").length() > 1)
                    runtimeLoaded = true;
                showGameReady();
            }
        }
    }

    /**
     * Shares the completion rule with onLoadSuccess. Nothing is saved, and the game becomes ready
     * only on an earlier saved runtime.
     */
    void onLoadFailed(String key){
        Log.d("Egret Launcher", "load failed " + key);
        if(key.contains("jar"))
            jarLoadState = -1;
        else
            soLoadState = -1;
        if(jarLoadState !=0 && soLoadState != 0){
            reportLoadProgress(-1,-1);
            SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            if(preferences.getString(versionKey,"").length() > 1)
                runtimeLoaded = true;
            showGameReady();
        }
    }

    /**
     * A progress of -1 reports failure; otherwise the state carries the average. For example,
     * progress 100 and part 60 give 80.
     */
    void reportLoadProgress(int progress,int part) {

        if(progress == -1){
            notifyState(LoadRuntimeFailed,0);
        } else {
            notifyState(LoadingRuntime, (progress + part) / 2);
        }
    }


    /**
     * Combined by bitwise OR with clearGameCache in startRuntimeHost.
     */
    private int  clearCacheFlag = 0;
    String gameWelcomeUrl = "";
    private GameRuntime gameRuntime = null;

    /**
     * A ret other than "1" leaves every field as it was and still returns true. Invalid JSON or a
     * missing key throws and returns false.
     */
    private boolean parseRuntimeInfo(String infoString) {
        try{
            JSONObject root = new JSONObject(infoString);
            String state = root.getString("ret");
            if(state.equals("1")) {
                // A token in the reply replaces the one sent and goes into opt later.
                if(root.has("token"))
                    token = root.getString("token");
                JSONObject msg = root.getJSONObject("msg");
                gameUrl =msg.getString("gameUrl");

                runtimeVersion = msg.getString("runtimeVer");
                gameVersion = msg.getString("gameVer");
                String clearcache = msg.getString("isClearCache");
                if(clearcache.equals("1")){
                    clearCacheFlag = 1;
                }
                armeabiUrl = absoluteUrl(msg.getString("armeabi"));
                v7aUrl = absoluteUrl(msg.getString("v7a"));
                x86Url = absoluteUrl(msg.getString("x86"));
                jarUrl = absoluteUrl(msg.getString("jar"));

                // A launchPageUrl set by the caller overrides the server's welcome page.
                gameWelcomeUrl = msg.getString("gameWelcomeUrl");
                if (launchPageUrl != null && !launchPageUrl.isEmpty()) {
                    gameWelcomeUrl = launchPageUrl;
                }

                // Mode 1 is native; any other value selects web mode.
                isWebMode = msg.getInt("mode") != 1;
                String nativeRender = msg.getString("nativeRender");
                if(nativeRender.equals("1") && nativeRenderEnabled){
                    nativeRenderFlag = "YES";
                }

            }
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Must run before anything adds views, because showLoadingView, openWebView and GameHost all
     * use rootLayout.
     */
    public void initViews(FrameLayout frameLayout) {
        rootLayout = frameLayout;
        ToastUtil.init(this.context,rootLayout);
    }
    public void initViews(FrameLayout frameLayout, int drawableId, int delay) {
        initViews(frameLayout);
        showLoadingView(drawableId,  delay);
    }
    /**
     * Copies launcher state into a RuntimeConfig and creates the GameHost that shows the game in
     * rootLayout. clearCache is 1 if either the server flag or clearGameCache is 1.
     */
    public  void startRuntimeHost(boolean isDebug,long loadingTimeout) {
        RuntimeConfig runtimeConfig = new RuntimeConfig();
        runtimeConfig.gameUrl = gameUrl;
        runtimeConfig.clearCache = clearCacheFlag | clearGameCache;
        runtimeConfig.nativeRender = nativeRenderFlag;
        runtimeConfig.debug = isDebug;
        runtimeConfig.timeout = loadingTimeout;
        runtimeConfig.frameworkVersion = frameworkVersion;
        runtimeConfig.logLevel = logLevel;
        runtimeConfig.gameVersion = gameVersion;
        runtimeConfig.extraArgs = extraArgs;
        runtimeConfig.loadingTimeout = this.loadingTimeout;
        runtimeConfig.preloadPath = preloadPath;

        gameHost = new GameHost(context,rootLayout,runtimeConfig);
    }

    public void setRuntimeVisible(boolean isVisible){
        if(gameHost != null){
            gameHost.setVisible(isVisible);
        }
    }

    public void setWebViewBackgroundTransparent(boolean isTransparent) {
        if (webView != null) {
            int color = isTransparent ? Color.TRANSPARENT : Color.WHITE;
            webView.setBackgroundColor(color);
        }
    }
    /**
     * Uses a fixed interface name, so a second registration goes to the same name.
     */
    private void registerStartedListener()
    {
        String name = "@egretGameStarted";
        if(closeLoadingViewAutomatically != 1)
            name = "@egretCustomGameStarted";
        GameHost.registerInterface(name, new StartedListener(this));
    }

    void openWebView(String loadUrl,NativeLauncher launcher)
    {
        Log.d("Egret Launcher", "open webview " + loadUrl);
        webView = new EgretWebView(context);
        // Index 0 puts the web view beneath views added earlier, such as the loading view.
        rootLayout.addView(webView,0);
        webView.open(loadUrl,launcher);
    }

    final void destroyWebView()
    {
        // Removing the view before destroying it detaches it from the layout first; the null reset
        // lets callExternalInterface and setWebViewBackgroundTransparent see that it is gone.
        if (webView != null) {
            rootLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }
    private void showGameReady()
    {
        ((NativeActivity)context).runOnUiThread(new ShowGameRunnable(this));
    }

    void pauseRuntime()
    {
        if(gameHost != null) {
            gameHost.pause();
        }
        if(gameRuntime != null){
            gameRuntime.pause();
        }
    }

    void resumeRuntime()
    {
        if(gameHost != null) {
            gameHost.resume();
        }
        if(gameRuntime != null){
            gameRuntime.resume();
        }
    }

    public void setExternalInterface(String name,INativePlayer.INativeInterface nativeInterface)
    {
        if(name.contains("|") || name.contains("@")){
            Log.w("Egret Launcher", "function name (" + name + ") have illegal character");
            return;
        }
        else {
            if(gameHost == null)
                GameHost.registerInterface(name, nativeInterface);
        }
    }

    public void callExternalInterface(String functionName,String value)
    {
        // Web mode sends calls to webView, so the web view must be open by then.
        if(isWebMode) {
            webView.callExternalInterface(functionName, value);
        } else {
            if (gameHost != null) {
                gameHost.callExternalInterface(functionName, value);
            }
        }
    }
    private void registerLoadFailedListener() {
        GameHost.registerInterface("@loadGameHtmlFailed", new LoadFailedListener(this));
    }
    /**
     * A relative path is appended to cloudBaseUrl unchanged, so /a.zip becomes cloudBaseUrl
     * followed by /a.zip.
     */
    private String absoluteUrl(String path) {
        if(path.startsWith("http://") || path.startsWith("https://"))
            return path;
        return cloudBaseUrl + path;
    }

    /**
     * This and the two disable methods below take effect only if called before requestRuntime.
     */
    public  void disableNativeRender() {
        nativeRenderEnabled = false;
    }

    public  void disableConfig() {
        configEnabled = false;
    }

    public  void disableLaunchPage() {
        this.localLaunchPageEnabled = false;
    }

}
