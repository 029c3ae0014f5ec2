// Stand-in for SuperTextView's ShapeButton (com.allen.library.shape), which no registry here serves:
// a Button that draws its shape attributes as its background (see ShapeBackground).
package com.allen.library.shape;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ShapeButton extends Button {
    public ShapeButton(Context context) {
        this(context, null);
    }

    public ShapeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeBackground.apply(this, attrs);
    }
}
