/*
 * Connection settings: a mode enum and a proxy read from the system properties each time toProxy
 * is called.
 */
package com.fentenix.openid.core.net;

import java.net.InetSocketAddress;
import java.net.Proxy;

public final class NetworkSettings {
    /** How requests reach the network: not known yet, directly, or through the proxy. */
    public enum ConnectMode {
        NeverTry, Direct, ViaProxy
    }

    /** An HTTP proxy. DEFAULT is the system's (http.proxyHost and http.proxyPort), read each time it is used. */
    public static final class ProxyConfig {
        public static final ProxyConfig DEFAULT = new ProxyConfig();

        public Proxy toProxy() {
            String host = System.getProperty("http.proxyHost");
            // A missing or empty http.proxyHost means no proxy at all, even if a port is set.
            if (host == null || host.isEmpty()) {
                return Proxy.NO_PROXY;
            }
            // The port falls back to 80 when http.proxyPort is missing or not a number.
            return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.getInteger("http.proxyPort", 80)));
        }
    }
}
