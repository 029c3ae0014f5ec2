package app.ui;

/**
 * app.ui.NightModeChecker - Utility to check the night mode state of the app
 */
public final class NightModeChecker {
    /**
     * Check the night mode bits of the current configuration
     *
     * @param uiMode The UI mode from Configuration.uiMode
     * @return false if night mode is on, true otherwise
     */
    public final boolean isNightMode(int uiMode) {
        // Both UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED give true; only UI_MODE_NIGHT_YES
        // gives false.
        return (uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) != android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }

    public static final NightModeChecker INSTANCE = new NightModeChecker();
}
