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

    void onShow();

    void onOpenDetails(LogFilter filter);

    StreamState getPanelState();

    void onHide();
}
