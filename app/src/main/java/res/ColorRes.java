/*
 * Gathers color resource ids from R.color under the same names, so callers import one class. Each
 * value is an id to resolve through a Context, not a color.
 */
package res;

import com.bramerio.adbassist.R;

/**
 * The color resources its callers name here, as ids of the generated R.
 */
public final class ColorRes {
    /**
     * Private constructor: the class only holds constants and is never instantiated.
     */
    private ColorRes() {
    }

    /**
     * Renaming or deleting a color resource breaks compilation here, since each field refers to
     * its R.color entry directly.
     */
    public static final int accent_color = R.color.accent_color;
    public static final int addControlIconTint = R.color.addControlIconTint;
    public static final int buttonText = R.color.buttonText;
    public static final int colorAccent = R.color.colorAccent;
    /**
     * Both camelCase and snake_case resource names appear; each field keeps the exact spelling of
     * its resource.
     */
    public static final int colorAll = R.color.colorAll;
    public static final int colorDebug = R.color.colorDebug;
    public static final int colorError = R.color.colorError;
    public static final int colorInfo = R.color.colorInfo;
    public static final int colorSurface = R.color.colorSurface;
    public static final int colorTextMuted = R.color.colorTextMuted;
    public static final int colorTextPrimary = R.color.colorTextPrimary;
    public static final int colorTextSecondary = R.color.colorTextSecondary;
    public static final int colorVerbose = R.color.colorVerbose;
    public static final int colorWarn = R.color.colorWarn;
    public static final int danger_background = R.color.danger_background;
    public static final int danger_color = R.color.danger_color;
    public static final int defaultBadgeColor = R.color.defaultBadgeColor;
    public static final int file_name_text = R.color.file_name_text;
    public static final int header_background = R.color.header_background;
    public static final int neutral_background = R.color.neutral_background;
    public static final int primary_color = R.color.primary_color;
    public static final int progress_track = R.color.progress_track;
    public static final int ripple_color = R.color.ripple_color;
    public static final int success_background = R.color.success_background;
    /**
     * textColorRes is a color resource whose own name ends in Res; it is copied as is.
     */
    public static final int textColorRes = R.color.textColorRes;
    public static final int text_primary = R.color.text_primary;
    public static final int text_secondary = R.color.text_secondary;
}
