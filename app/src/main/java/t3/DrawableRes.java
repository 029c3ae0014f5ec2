package t3;

import com.bramerio.adbassist.R;

/**
 * The drawable resources its callers name here, as ids of the generated R.
 */
public final class DrawableRes {
    private DrawableRes() {
    }

    public static final int bg_tag_accent = R.drawable.bg_tag_accent;
    public static final int bg_tag_neutral = R.drawable.bg_tag_neutral;
    public static final int ic_collapse = R.drawable.ic_collapse;
    public static final int ic_expand = R.drawable.ic_expand;
    public static final int ic_file = R.drawable.ic_file;
    public static final int ic_folder = R.drawable.ic_folder;
}
