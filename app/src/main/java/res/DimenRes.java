package res;

import com.bramerio.adbassist.R;

/**
 * The dimen resources its callers name here, as ids of the generated R.
 */
public final class DimenRes {
    private DimenRes() {
    }

    public static final int customControlRowHeight = R.dimen.customControlRowHeight;
}
