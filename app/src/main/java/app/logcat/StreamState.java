package app.logcat;

/** State of the logcat stream on the logs page. */
public enum StreamState {
    IDLE,
    RUNNING,
    PAUSED
}
