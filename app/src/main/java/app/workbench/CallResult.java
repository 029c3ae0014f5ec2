package app.workbench;

/**
 * Outcome of one agent request: Success with its value or Failure with its error. These are the
 * only two kinds.
 */
public abstract class CallResult {
    private CallResult() {
    }

    public static final class Success extends CallResult {
        public final Object value;

        public Success(Object value) {
            this.value = value;
        }

        public final Object getValue() {
            return this.value;
        }
    }

    public static final class Failure extends CallResult {
        public final Throwable error;

        public Failure(Throwable error) {
            this.error = error;
        }
    }
}
