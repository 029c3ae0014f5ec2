/*
 * Stand-in for android.graphics.drawable.ColorDrawable on the device stand-in's app_process: fills
 * its bounds with one colour (the stand-in's application icons).
 */
package android.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ColorDrawable extends Drawable {
    private final Paint paint = new Paint();

    public ColorDrawable(int color) {
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(left, top, right, bottom, paint);
    }
}
