/*
 * Executor type for tracers, with a shared default.
 */
package com.fentenix.openid.tracing;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Runs tracers' writes; the default one runs them one after another on a thread of its own. */
public interface TracerExecutor extends Executor {
    /**
     * One single-thread pool is shared by every tracer using the default, so all their writes run
     * one at a time in submission order.
     */
    TracerExecutor defaultExecutor = Executors.newSingleThreadExecutor()::execute;
}
