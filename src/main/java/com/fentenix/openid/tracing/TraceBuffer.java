/*
 * Accumulates formatted log lines; every method locks the same object, so appends never interleave
 * with a write or clear.
 */
package com.fentenix.openid.tracing;

import java.io.IOException;
import java.io.Writer;

/** Log lines waiting to be written. */
public class TraceBuffer {
    private final StringBuilder text = new StringBuilder();

    public synchronized void append(String log) {
        text.append(log);
    }

    /** In characters. */
    public synchronized int size() {
        return text.length();
    }

    /** Writes the lines through the scratch buffer given and flushes the writer. */
    public synchronized void writeTo(Writer writer, char[] buffer) throws IOException {
        // Copies in chunks of buffer.length, which must be at least 1; e.g. 10000 chars with a
        // 4096 buffer write 4096, 4096, then 1808.
        for (int start = 0; start < text.length(); start += buffer.length) {
            int end = Math.min(text.length(), start + buffer.length);
            text.getChars(start, end, buffer, 0);
            writer.write(buffer, 0, end - start);
        }
        // Writing does not empty the buffer; callers call clear afterwards.
        writer.flush();
    }

    public synchronized void clear() {
        text.setLength(0);
    }
}
