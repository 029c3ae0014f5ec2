package res;

import com.bramerio.adbassist.R;

/**
 * The style resources its callers name here, as ids of the generated R.
 */
public final class Styles {
    private Styles() {
    }

    public static final int dialogAnimation = R.style.dialogAnimation;
    public static final int dialogTheme = R.style.dialogTheme;
}
