/*
 * Plain holder of the runtime's start options.
 */
package org.egret.launcher.egret_android_launcher;

/** What the runtime is started with; GameHost hands each field to it by name. */
public class RuntimeConfig {
    /**
     * Field names are the option keys the runtime receives, so renaming a field renames its key;
     * only public fields are passed.
     */
    public String gameUrl;
    public int clearCache;
    public String nativeRender;
    public boolean debug;
    public long timeout;
    public String frameworkVersion;
    public int logLevel;
    public String gameVersion;
    public String extraArgs;
    public long loadingTimeout;
    public String preloadPath;
}
