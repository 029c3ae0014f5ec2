package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

/**
 * ScrollView whose height is capped.
 */
public final class MaxWidthScrollView extends ScrollView {
    public MaxWidthScrollView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced by an AT_MOST bound from AppListViews.dp(320),
        // so the view never measures taller than that. The width spec passes through unchanged.
        int max = AppListViews.dp(320);
        int height = View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, height);
    }
}
