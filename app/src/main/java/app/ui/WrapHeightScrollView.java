package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

/**
 * Custom ScrollView that measures its content and sets the height accordingly
 * with a maximum height constraint
 */
public final class WrapHeightScrollView extends ScrollView {
    public final int maxHeight;

    public WrapHeightScrollView(@NonNull Context context, int maxHeight) {
        super(context);
        this.maxHeight = maxHeight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded and replaced by AT_MOST maxHeight pixels, so the
        // view wraps its content up to that height even under an EXACTLY or larger parent limit.
        int cappedHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, cappedHeightMeasureSpec);
    }
}
