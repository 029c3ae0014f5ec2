package app.logcat;

import java.io.Closeable;
import java.io.IOException;
import java.io.Writer;

public final class LogFileWriter implements Closeable {

    /**
     * volatile lets other threads read closed without taking the lock.
     */
    public volatile boolean closed;

    public final String fileName;

    public final String displayPath;

    public final Writer writer;

    public final m5.a_2 onClosed;

    public LogFileWriter(String fileName, String displayPath, Writer writer,
                  m5.a_2 onClosed) {
        n5.k_2.e(fileName, "fileName");
        n5.k_2.e(displayPath, "displayPath");
        n5.k_2.e(writer, "writer");
        n5.k_2.e(onClosed, "onClosed");
        this.fileName = fileName;
        this.displayPath = displayPath;
        this.writer = writer;
        this.onClosed = onClosed;
    }

    public LogFileWriter(String fileName, String displayPath, Writer writer, m5.a_2 onClosed, int defaults, n5.g_2 marker) {
        // Bit 8 in defaults replaces onClosed with a no-op, so the value passed in is ignored and
        // may be null.
        this(fileName, displayPath, writer, (defaults & 8) != 0 ? (() -> emptyOnClosed()) : onClosed);
    }

    public static final x4.o_2 emptyOnClosed() {
        return x4.o_2.a;
    }

    public final String getDisplayPath() {
        return displayPath;
    }

    // 用实例锁保证最多关闭一次。
    @Override
    public void close() throws IOException {
        synchronized (this) {
            if (closed) {
                return;
            }
            // Set before flushing, so a failing flush or close still blocks a second attempt.
            closed = true;
            // Nested finally blocks mean close runs even if flush throws, and onClosed runs even
            // if close throws; an exception from a later step replaces an earlier one.
            try {
                writer.flush();
            } finally {
                try {
                    writer.close();
                } finally {
                    onClosed.a();
                }
            }
        }
    }

    public final String getFileName() {
        return fileName;
    }

    public final Writer getWriter() {
        return writer;
    }
}
