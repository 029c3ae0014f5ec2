package app.ui;

import androidx.annotation.NonNull;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Utility for setting status bar styles
 */
public abstract class StatusBarStyler {
    /**
     * Apply appropriate status bar styling for the activity
     * @param activity The activity to style
     */
    public static void applyStatusBarStyle(@NonNull androidx.appcompat.app.AppCompatActivity activity) {
        // The flag passed on is true unless the configuration's night bits are UI_MODE_NIGHT_YES.
        ImmersionBar.with(activity)
            .statusBarDarkFont(NightModeChecker.INSTANCE.isNightMode(activity.getResources().getConfiguration().uiMode))
            .fitsSystemWindows(false)
            .init();
    }
}
