/*
 * Stand-in for android.graphics.Canvas on the device stand-in's app_process: draws solid
 * rectangles into its Bitmap.
 */
package android.graphics;

public class Canvas {
    private final Bitmap bitmap;

    public Canvas(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public void drawRect(float left, float top, float right, float bottom, Paint paint) {
        int x0 = Math.max(0, Math.round(left));
        int x1 = Math.min(bitmap.getWidth(), Math.round(right));
        for (int y = Math.max(0, Math.round(top)); y < Math.min(bitmap.getHeight(), Math.round(bottom)); y++) {
            for (int x = x0; x < x1; x++) {
                // Overwrites pixels, alpha included, unlike Android, which by default blends the
                // paint over them.
                bitmap.pixels[y * bitmap.getWidth() + x] = paint.getColor();
            }
        }
    }
}
