package app.logcat;

public abstract class LogPaths {

    public static final String appLogDirectory(String downloadsDirectory) {
        n5.k_2.e(downloadsDirectory, "downloadsDirectory");
        // Gives a MediaStore relative path; e.g. "Download" becomes "Download/AdbAssist".
        return downloadsDirectory + "/" + "AdbAssist";
    }
}
