/*
 * Holds a display name and a declared byte size alongside a function that produces the stream;
 * open() returns that function's result cast to InputStream.
 */
package app.fastboot;

import java.io.InputStream;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/** 延迟打开的输入流条目。 */
public final class StreamEntry {

    public final String displayName;
    /**
     * Stored as given; nothing here checks it against the length the opened stream actually
     * yields.
     */
    public final long size;
    public final Function0 openStream;

    public StreamEntry(String displayName, long size, Function0 openStream) {
        Intrinsics.checkNotNullParameter(displayName, "displayName");
        Intrinsics.checkNotNullParameter(openStream, "openStream");

        this.displayName = displayName;
        this.size = size;
        this.openStream = openStream;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final long getSize() {
        return size;
    }

    /**
     * Each call invokes openStream again; nothing is opened when the entry is built.
     */
    public final InputStream open() {
        // A non-InputStream result throws ClassCastException here, while null passes through
        // unchanged.
        return (InputStream) openStream.invoke();
    }
}
