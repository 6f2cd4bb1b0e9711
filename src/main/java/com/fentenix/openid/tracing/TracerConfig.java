/*
 * Settings for a buffered file tracer: resolves the log file path and creates its folder, and
 * supplies fixed buffer, flush and upload timings plus the writer thread's name and priority.
 */
package com.fentenix.openid.tracing;

import android.os.Process;

import java.io.File;

/** Where and how a BufferedFileTracer writes: its log file (the given path with the suffix), sizes and intervals. */
public class TracerConfig {
    /**
     * Null when no path was given; setLogFile needs it set.
     */
    private File logFile;
    private final int maxFileSize;
    private final String threadName;

    /** logFile null: there is no file to write. */
    public TracerConfig(File logFile, int storageMode, int maxFileSize, int maxFiles, String threadName,
            String suffix, long maxAge) {
        this.maxFileSize = maxFileSize;
        this.threadName = threadName;
        if (logFile != null) {
            // Example: path /x/stats with suffix .log gives /x/stats.log.
            setFile(new File(logFile.getPath() + suffix));
        }
    }

    private void setFile(File file) {
        // Creates any missing parent folders before the file is used; existing ones stay as they
        // are.
        file.getParentFile().mkdirs();
        logFile = file;
    }

    /** Moves the log file to the folder given. */
    public void setLogFile(File dir) {
        // Keeps the current file name and changes only its folder, creating that folder if needed.
        setFile(new File(dir, logFile.getName()));
    }

    public File getLogFile() {
        return logFile;
    }

    public int getMaxFileSize() {
        return maxFileSize;
    }

    /** Characters buffered before they are written. */
    public int getBufferSize() {
        return 4096;
    }

    /** Milliseconds between writes of the buffer. */
    public long getFlushInterval() {
        // 10 * 1000 ms is ten seconds.
        return 10 * 1000;
    }

    /** Milliseconds between uploads. */
    public long getUploadInterval() {
        // 60 * 60 * 1000 = 3,600,000 ms, one hour.
        return 60 * 60 * 1000;
    }

    public String getThreadName() {
        return threadName;
    }

    public int getThreadPriority() {
        // Background priority keeps the writer thread below the UI thread.
        return Process.THREAD_PRIORITY_BACKGROUND;
    }
}
