package res;

import com.bramerio.adbassist.R;

/**
 * The layout resources its callers name here, as ids of the generated R.
 */
public final class LayoutRes {
    private LayoutRes() {
    }

    public static final int customControlButton = R.layout.custom_control_button;
}
