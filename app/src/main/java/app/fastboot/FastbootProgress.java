/*
 * Immutable value holding a progress message and two byte counts, either of which may be null,
 * with equality, hash and text built from all three fields.
 */
package app.fastboot;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/** fastboot 阶段进展，字节数可为空。 */
public final class FastbootProgress {

    public final String message;
    public final Long bytesSent;
    public final Long totalBytes;

    public FastbootProgress(String message, Long bytesSent, Long totalBytes) {
        Intrinsics.checkNotNullParameter(message, "message");

        this.message = message;
        this.bytesSent = bytesSent;
        this.totalBytes = totalBytes;
    }

    /** mask 中置位的参数取默认值 null。 */
    public FastbootProgress(String message, Long bytesSent, Long totalBytes, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask forces bytesSent to null and bit 4 forces totalBytes to null, whatever was
        // passed; message has no default. Example: mask 6 builds (message, null, null).
        this(message, (mask & 2) != 0 ? null : bytesSent, (mask & 4) != 0 ? null : totalBytes);
    }

    public final Long getBytesSent() {
        return bytesSent;
    }

    public final String getMessage() {
        return message;
    }

    public final Long getTotalBytes() {
        return totalBytes;
    }

    /**
     * Two instances are equal when all three fields match, and two null counts count as equal.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FastbootProgress)) return false;

        FastbootProgress other = (FastbootProgress) o;

        if (!Intrinsics.areEqual(message, other.message)) return false;

        if (!Intrinsics.areEqual(bytesSent, other.bytesSent)) return false;

        if (!Intrinsics.areEqual(totalBytes, other.totalBytes)) return false;

        return true;
    }

    /**
     * Combines the fields as (message * 31 + sent) * 31 + total, with a null count taken as 0, so
     * equal objects always hash the same.
     */
    public int hashCode() {
        int messageHash = message.hashCode() * 31;
        Long sent = bytesSent;

        int partial = (messageHash + (sent == null ? 0 : sent.hashCode())) * 31;
        Long total = totalBytes;

        int result = partial + (total == null ? 0 : total.hashCode());
        return result;
    }

    public String toString() {
        return "FastbootProgress(message=" + message + ", bytesSent=" + bytesSent + ", totalBytes=" + totalBytes + ")";
    }
}
