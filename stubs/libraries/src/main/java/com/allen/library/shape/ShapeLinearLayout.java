// Stand-in for SuperTextView's ShapeLinearLayout (com.allen.library.shape), which no registry here serves:
// a LinearLayout that draws its shape attributes as its background (see ShapeBackground).
package com.allen.library.shape;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ShapeLinearLayout extends LinearLayout {
    public ShapeLinearLayout(Context context) {
        this(context, null);
    }

    public ShapeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeBackground.apply(this, attrs);
    }
}
