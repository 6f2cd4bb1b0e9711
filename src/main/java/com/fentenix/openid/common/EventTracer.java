/*
 * Receives the SDK's statistics events; SdkConfig holds the registered one.
 */
package com.fentenix.openid.common;

import java.util.Map;

public interface EventTracer {
    void record(String trackerName, String action, Map values);
}
