/*
 * Stand-in for android.graphics.Paint on the device stand-in's app_process: a colour only.
 */
package android.graphics;

public class Paint {
    private int color = 0xff000000;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
