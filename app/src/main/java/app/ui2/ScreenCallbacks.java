package app.ui2;

import kotlin.jvm.functions.Function0;

import app.logcat.LogFilter;
import app.logcat.StreamState;

public interface ScreenCallbacks {
    /** The 保存 switch: on starts writing the log to fileName, off closes that file. */
    void onSaveChanged(boolean enabled, String fileName);

    /** The 应用 button: loads the app groups for the source dialog, then runs callback. */
    void onLoadSources(Function0 callback);

    /** The play button: start, pause or resume the log stream. */
    void onPlay();

    void onFilterChanged(LogFilter filter);

    StreamState getStreamState();

    void onClearLog();
}
