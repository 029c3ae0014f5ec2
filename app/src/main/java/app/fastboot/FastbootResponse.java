/*
 * Holds one bootloader reply as its status and message strings, compared by value.
 */
package app.fastboot;

import kotlin.jvm.internal.Intrinsics;

/** bootloader 响应。 */
public final class FastbootResponse {

    public final String status;
    public final String message;

    public FastbootResponse(String status, String message) {
        // A null argument throws here, so equals and hashCode never meet null.
        Intrinsics.checkNotNullParameter(status, "status");
        Intrinsics.checkNotNullParameter(message, "message");

        this.status = status;
        this.message = message;
    }

    public final String getMessage() {
        return message;
    }

    public final String getStatus() {
        return status;
    }

    /**
     * Value equality on status and message only.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FastbootResponse)) return false;

        FastbootResponse other = (FastbootResponse) o;

        if (!Intrinsics.areEqual(status, other.status)) return false;

        if (!Intrinsics.areEqual(message, other.message)) return false;

        return true;
    }

    /**
     * status * 31 + message, matching the fields that equals compares.
     */
    public int hashCode() {
        // E.g. a status hash of 2 and a message hash of 5 give 2 * 31 + 5 = 67.
        int statusHash = status.hashCode() * 31;
        int result = statusHash + message.hashCode();

        return result;
    }

    public String toString() {
        // Same format as a Kotlin data class, e.g. FastbootResponse(status=OKAY, message=).
        return "FastbootResponse(status=" + status + ", message=" + message + ")";
    }
}
