package app.fastboot;

import java.io.InputStream;

/** 延迟打开的输入流条目。 */
public final class StreamEntry {

    public final String displayName;
    public final long size;
    public final m5.a_2 openStream;

    public StreamEntry(String displayName, long size, m5.a_2 openStream) {
        n5.k_2.e(displayName, "displayName");
        n5.k_2.e(openStream, "openStream");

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
        return (InputStream) openStream.a();
    }
}
