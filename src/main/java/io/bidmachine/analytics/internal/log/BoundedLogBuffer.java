/*
 * Collects log lines in a StringBuffer up to a size cap and records when the last accepted line
 * was written.
 */
package io.bidmachine.analytics.internal.log;

import java.io.IOException;

public final class BoundedLogBuffer {

    private final StringBuffer buffer;

    private final int maxLength;
    private Long lastWriteTimeMillis;

    public BoundedLogBuffer(int initialCapacity, int maxLength) {
        this.maxLength = maxLength;
        this.buffer = new StringBuffer(initialCapacity);
    }

    @Override
    public String toString() {
        return buffer.toString();
    }

    public final void appendLine(String line) throws IOException {
        // A line that does not fit is dropped whole and the write time stays unchanged. The check
        // ignores the added newline, so the buffer can end at exactly maxLength.
        if (buffer.length() + line.length() < maxLength) {
            buffer.append(line).append('\n');
            lastWriteTimeMillis = System.currentTimeMillis();
        }
    }

    public final Long getLastWriteTime() {
        return lastWriteTimeMillis;
    }
}
