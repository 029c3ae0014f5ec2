/*
 * Tracks a one-shot start and a stop that finishing also implies, and tells whether work is idle
 * given two outside mode flags.
 */
package adb.parse;

public final class StateFlags {
    public boolean finished;
    public boolean started;
    public boolean stopped;

    /**
     * Returns true only on the first call.
     */
    public final boolean tryStart() {
        if (this.started) {
            return false;
        }
        this.started = true;
        return true;
    }

    /**
     * Fails once stopped or finished, so only one caller wins the stop.
     */
    public final boolean tryStop() {
        if (this.stopped || this.finished) {
            return false;
        }
        this.stopped = true;
        return true;
    }

    public final void finish() {
        this.finished = true;
        this.stopped = true;
    }

    public final boolean isStopped() {
        return this.stopped;
    }

    public final boolean matches(int id, int serial, boolean swipeMode, boolean longTask) {
        return id == serial && isIdle(swipeMode, longTask);
    }

    /**
     * Idle only while neither stopped nor finished and neither mode flag is set.
     */
    public final boolean isIdle(boolean swipeMode, boolean longTask) {
        return (this.stopped || this.finished || swipeMode || longTask) ? false : true;
    }
}
