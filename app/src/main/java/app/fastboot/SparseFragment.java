/*
 * Immutable pair of a fragment's byte count and the stream that yields its bytes;
 * FlashWriter.flashPartition hands both to download.
 */
package app.fastboot;

import java.io.InputStream;
import java.util.Objects;

/**
 * 可按 fastboot 协议直接发送的镜像片段。
 * <p>每个片段都独立执行 download + flash。
 */
public final class SparseFragment {
    public final long size;
    /**
     * download reads size bytes from this stream and does not close it.
     */
    public final InputStream input;

    public SparseFragment(long size, InputStream input) {
        this.size = size;
        this.input = input;
    }

    public InputStream getInput() {
        return input;
    }

    public long getSize() {
        return size;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SparseFragment)) {
            return false;
        }
        SparseFragment fragment = (SparseFragment) other;
        if (size != fragment.size) {
            return false;
        }
        if (!Objects.equals(input, fragment.input)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // input must be non-null here.
        return Long.hashCode(size) * 31 + input.hashCode();
    }

    @Override
    public String toString() {
        return "SparseFragment(size=" + size + ", input=" + input + ")";
    }
}
