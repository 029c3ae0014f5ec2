package app.ui2;

import kotlin.jvm.functions.Function0;

import app.logcat.LogFilter;
import app.logcat.StreamState;

public interface ScreenCallbacks {
    /**
     * isError lets one method carry both normal and error messages.
     */
    void onMessage(boolean isError, String message);

    void onShowDialog(Function0 callback);

    /** The play button: start, pause or resume the log stream. */
    void onDismiss();

    void onOpenDetails(LogFilter filter);

    StreamState getPanelState();

    void onHide();
}
