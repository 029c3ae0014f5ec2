// Stand-in for SuperTextView's ShapeTextView (com.allen.library.shape), which no registry here serves:
// a TextView that draws its shape attributes as its background (see ShapeBackground).
package com.allen.library.shape;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ShapeTextView extends TextView {
    public ShapeTextView(Context context) {
        this(context, null);
    }

    public ShapeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeBackground.apply(this, attrs);
    }
}
