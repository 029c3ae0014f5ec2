package app.workbench;

import android.util.Log;

import java.util.Map;

/**
 * Diagnostics of workbench requests, written to the log as one line each.
 */
public final class LogSanitizer {
    private static final String TAG = "Workbench";

    private LogSanitizer() {
    }

    /**
     * One finished request: its id, operation name, cache status, payload size, step timings in
     * milliseconds, final status and an optional reason.
     */
    public static final class RequestRecord {
        public final int id;
        public final String operation;
        public final String cacheStatus;
        public final int size;
        public final Map<String, Long> timings;
        public final String status;
        public final String reason;

        public RequestRecord(int id, String operation, String cacheStatus, int size, Map<String, Long> timings, String status, String reason) {
            this.id = id;
            this.operation = operation;
            this.cacheStatus = cacheStatus;
            this.size = size;
            this.timings = timings;
            this.status = status;
            this.reason = reason;
        }

        /**
         * Logs the record and returns the line, for example
         * "apps#3 status=success cache=hit size=1024 timings={cache=2, total=40}".
         */
        public final String describe() {
            String line = this.operation + "#" + this.id + " status=" + this.status + " cache=" + this.cacheStatus
                + " size=" + this.size + " timings=" + this.timings + (this.reason != null ? " reason=" + this.reason : "");
            Log.i(TAG, line);
            return line;
        }
    }
}
