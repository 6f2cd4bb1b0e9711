/*
 * Static settings read at the moment of use, so a change affects only later requests.
 */
package com.fentenix.openid.common;

/** The SDK's settings, set by the app before use: the servers it sends to, the proxy switch, and its tracer. */
public final class SdkConfig {
    /** The channel server that pay requests go to, e.g. "https://pay.example.com/api". */
    public static String channelServerUrl = "";
    /** The statistics server that the log file is uploaded to. */
    public static String statisticsServerUrl = "";
    /** Whether a request may go through the system's proxy when a direct one fails. */
    public static boolean proxyEnabled = false;
    /**
     * register replaces any earlier tracer; getTracer returns null before the first register.
     */
    private static EventTracer tracer;

    private SdkConfig() {
    }

    public static boolean isProxyEnabled() {
        return proxyEnabled;
    }

    public static void register(EventTracer eventTracer) {
        tracer = eventTracer;
    }

    /** The tracer that the SDK's events are recorded with. */
    public static EventTracer getTracer() {
        return tracer;
    }
}
