/*
 * Captures a statistics event and formats it as one tab-separated line for the log file.
 */
package com.fentenix.openid.core.event;

import org.json.JSONObject;

import java.util.Map;

/** One statistics event: when, which tracker, what action and its values. */
public class TraceEvent {
    /**
     * Set when the event is created, not when it is formatted, so a late write keeps the creation
     * time.
     */
    private final long time = System.currentTimeMillis();
    private final String trackerName, action;
    private final Map values;

    public TraceEvent(String trackerName, String action, Map values) {
        this.trackerName = trackerName;
        this.action = action;
        this.values = values;
    }

    /** The event as one log line: time, tracker, action and the values as JSON, split by tabs. */
    public String format() {
        // Example: time 5, tracker "t", action "a" and values {k=1} give 5, t, a and {"k":1}
        // joined by tabs, then a newline; null values print {}.
        return time + "\t" + trackerName + "\t" + action + "\t" + (values == null ? "{}" : new JSONObject(values)) + "\n";
    }
}
