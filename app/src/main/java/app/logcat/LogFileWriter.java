/*
 * Owns the writer for one log file, together with its name and display path, and closes it at most
 * once. close flushes, then closes the writer, then runs onClosed. The nested finally blocks make
 * sure the callback still runs when flush or close throws.
 */
package app.logcat;

import java.io.Closeable;
import java.io.IOException;
import java.io.Writer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LogFileWriter implements Closeable {

    /**
     * Set under the lock before flushing, so a close that fails part way is not retried by later
     * calls.
     */
    public volatile boolean closed;

    public final String fileName;

    public final String displayPath;

    public final Writer writer;

    public final Function0 onClosed;

    public LogFileWriter(String fileName, String displayPath, Writer writer,
                  Function0 onClosed) {
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        Intrinsics.checkNotNullParameter(displayPath, "displayPath");
        Intrinsics.checkNotNullParameter(writer, "writer");
        Intrinsics.checkNotNullParameter(onClosed, "onClosed");
        this.fileName = fileName;
        this.displayPath = displayPath;
        this.writer = writer;
        this.onClosed = onClosed;
    }

    /**
     * Kotlin default-argument bridge: bit 8 of defaults replaces onClosed with a callback that
     * does nothing. In that case the passed value is ignored, so callers pass null.
     */
    public LogFileWriter(String fileName, String displayPath, Writer writer, Function0 onClosed, int defaults, DefaultConstructorMarker marker) {
        this(fileName, displayPath, writer, (defaults & 8) != 0 ? (() -> emptyOnClosed()) : onClosed);
    }

    /**
     * No-op close callback returning Unit.
     */
    public static final kotlin.Unit emptyOnClosed() {
        return kotlin.Unit.INSTANCE;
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
            closed = true;
            try {
                writer.flush();
            } finally {
                try {
                    writer.close();
                } finally {
                    onClosed.invoke();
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
