package app.fastboot;

/** bootloader 响应。 */
public final class FastbootResponse {

    public final String status;
    public final String message;

    public FastbootResponse(String status, String message) {
        n5.k_2.e(status, "status");
        n5.k_2.e(message, "message");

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

        if (!n5.k_2.a(status, other.status)) return false;

        if (!n5.k_2.a(message, other.message)) return false;

        return true;
    }

    /**
     * status * 31 + message, matching the fields that equals compares.
     */
    public int hashCode() {
        int statusHash = status.hashCode() * 31;
        int result = statusHash + message.hashCode();

        return result;
    }

    public String toString() {
        return "FastbootResponse(status=" + status + ", message=" + message + ")";
    }
}
