/*
 * Material navigation bar item that supplies its own layout and margin resource ids. When measured
 * without a height limit, it stretches to the offered height.
 */
package navigation;

import android.content.Context;
import android.view.View;

import com.google.android.material.navigation.NavigationBarItemView;

import app.resources2.IntegerIds;
import app.resources2.StringIds;

public final class NavItemView extends NavigationBarItemView {
    public NavItemView(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutResId() {
        return IntegerIds.itemLayout;
    }

    @Override
    public int getItemDefaultMarginResId() {
        return StringIds.itemDefaultMargin;
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        // Mode 0 is MeasureSpec.UNSPECIFIED, and there the spec size is used as a floor. For
        // example, a measured 48 with a spec of 56 becomes 56, while 60 stays 60.
        if (heightMode == 0) {
            int totalHeight = View.MeasureSpec.getSize(heightSpec);
            int contentHeight = getMeasuredHeight();
            int newHeight = Math.max(contentHeight, totalHeight);
            setMeasuredDimension(getMeasuredWidthAndState(), newHeight);
        }
    }
}
