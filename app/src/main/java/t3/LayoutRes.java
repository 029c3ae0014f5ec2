package t3;

import com.bramerio.adbassist.R;

/**
 * The layout resources its callers name here, as ids of the generated R.
 */
public final class LayoutRes {
    private LayoutRes() {
    }

    public static final int item_app = R.layout.item_app;
    public static final int item_device = R.layout.item_device;
    public static final int item_file = R.layout.item_file;
    public static final int item_process = R.layout.item_process;
    public static final int item_process_child = R.layout.item_process_child;
    public static final int item_process_group = R.layout.item_process_group;
    public static final int page = R.layout.page;
    public static final int panel = R.layout.panel;
}
