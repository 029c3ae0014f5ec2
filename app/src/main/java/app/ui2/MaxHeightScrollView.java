/*
 * Vertical ScrollView whose height is measured with an AT_MOST spec (Integer.MIN_VALUE) in place
 * of the parent's, so short content wraps and taller content scrolls.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

public final class MaxHeightScrollView extends ScrollView {
    public MaxHeightScrollView(final Context context) {
        super(context);
    }

    // Caps the height at 420dp.
    @Override
    public void onMeasure(final int i, final int i2) {
        super.onMeasure(i, View.MeasureSpec.makeMeasureSpec(AppListViews.dp(420), Integer.MIN_VALUE));
    }
}
