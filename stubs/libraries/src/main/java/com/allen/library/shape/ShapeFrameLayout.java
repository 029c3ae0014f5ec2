// Stand-in for SuperTextView's ShapeFrameLayout (com.allen.library.shape), which no registry here serves:
// a FrameLayout that draws its shape attributes as its background (see ShapeBackground).
package com.allen.library.shape;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShapeFrameLayout extends FrameLayout {
    public ShapeFrameLayout(Context context) {
        this(context, null);
    }

    public ShapeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeBackground.apply(this, attrs);
    }
}
