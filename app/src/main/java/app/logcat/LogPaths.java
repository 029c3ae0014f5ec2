/*
 * Builds the Downloads-relative log folder; e.g. "Download" becomes "Download/" followed by the
 * app folder name.
 */
package app.logcat;

import kotlin.jvm.internal.Intrinsics;

public abstract class LogPaths {

    public static final String appLogDirectory(String downloadsDirectory) {
        Intrinsics.checkNotNullParameter(downloadsDirectory, "downloadsDirectory");
        return downloadsDirectory + "/" + "AdbAssist";
    }
}
