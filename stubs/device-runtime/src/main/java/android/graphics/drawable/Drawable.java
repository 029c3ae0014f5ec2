/*
 * Stand-in for android.graphics.drawable.Drawable on the device stand-in's app_process: bounds and
 * draw(Canvas).
 */
package android.graphics.drawable;

import android.graphics.Canvas;

public abstract class Drawable {
    int left;
    int top;
    int right;
    int bottom;

    public void setBounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public abstract void draw(Canvas canvas);
}
