package app.res;

import com.bramerio.adbassist.R;

/**
 * The layout resources its callers name here, as ids of the generated R.
 */
public final class LayoutRes {
    private LayoutRes() {
    }

    public static final int buttonList = R.layout.button_list;
    public static final int imageTextItem = R.layout.image_text_item;
    public static final int progressList = R.layout.progress_list;
    public static final int switchEdit = R.layout.switch_edit;
}
