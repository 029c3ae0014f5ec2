package res;

import com.bramerio.adbassist.R;

/**
 * The color resources its callers name here, as ids of the generated R.
 */
public final class Colors {
    private Colors() {
    }

    public static final int divider = R.color.divider;
    public static final int hint = R.color.hint;
    public static final int ripple = R.color.ripple;
    public static final int surface = R.color.surface;
    public static final int surfaceHighlight = R.color.surfaceHighlight;
    public static final int text = R.color.text;
}
