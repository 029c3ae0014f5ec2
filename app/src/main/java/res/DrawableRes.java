/*
 * Gathers drawable resource ids from R.drawable for callers. Most fields rename snake_case files
 * to camelCase; e.g. addControlIcon is add_control_icon.
 */
package res;

import com.bramerio.adbassist.R;

/**
 * The drawable resources its callers name here, as ids of the generated R.
 */
public final class DrawableRes {
    /**
     * Private so the constant holder is never instantiated.
     */
    private DrawableRes() {
    }

    public static final int addControlIcon = R.drawable.add_control_icon;
    public static final int buttonBackground = R.drawable.button_background;
    public static final int chipBackground = R.drawable.chip_background;
    /**
     * choiceBackgroundRes adds a Res suffix to choice_background.
     */
    public static final int choiceBackgroundRes = R.drawable.choice_background;
    public static final int icApp = R.drawable.ic_app;
    public static final int icPause = R.drawable.ic_pause;
    public static final int icPlay = R.drawable.ic_play;
    /**
     * These three keep their snake_case resource names as field names.
     */
    public static final int ic_notification_half_circle = R.drawable.ic_notification_half_circle;
    public static final int ic_remote_start = R.drawable.ic_remote_start;
    public static final int ic_remote_stop = R.drawable.ic_remote_stop;
    public static final int iconCollapsed = R.drawable.icon_collapsed;
    public static final int iconExpanded = R.drawable.icon_expanded;
    public static final int inputBackground = R.drawable.input_background;
    public static final int newFileIcon = R.drawable.new_file_icon;
    public static final int newFolderIcon = R.drawable.new_folder_icon;
}
