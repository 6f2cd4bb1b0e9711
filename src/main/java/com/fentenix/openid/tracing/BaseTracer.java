/*
 * Turns each record call into a task on the given executor that calls the subclass's write; with
 * the single-thread default, writes keep call order.
 */
package com.fentenix.openid.tracing;

import java.util.Map;

/** A tracer whose records are written in order on its executor, off the caller's thread. */
public abstract class BaseTracer {
    private final TracerExecutor executor;

    protected BaseTracer(TracerExecutor executor) {
        this.executor = executor;
    }

    public void record(final String trackerName, final String action, final Map values) {
        // The map is captured by reference, so changes the caller makes before the task runs are
        // seen by write.
        executor.execute(() -> write(trackerName, action, values));
    }

    protected abstract void write(String trackerName, String action, Map values);
}
