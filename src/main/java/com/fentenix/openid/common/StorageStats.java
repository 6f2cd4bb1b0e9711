/*
 * Reports the free space available to the app on the file system holding a path, as a snapshot
 * taken when forPath runs.
 */
package com.fentenix.openid.common;

import android.os.StatFs;

import java.io.File;

/** The space of the file system that holds a path. */
public final class StorageStats {
    private final long freeBytes;

    private StorageStats(long freeBytes) {
        this.freeBytes = freeBytes;
    }

    /** null when the path's file system gives no stats. */
    public static StorageStats forPath(File path) {
        try {
            return new StorageStats(new StatFs(path.getPath()).getAvailableBytes());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public long getFreeBytes() {
        return freeBytes;
    }
}
