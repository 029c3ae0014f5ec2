/*
 * Holds eight drawable ids from 2130837529 to 2130837537 as mutable static fields. 2130837533 is
 * not among them, so the run is not contiguous.
 */
package app.resources2;

/** Resource ids. */
public abstract class DrawableIds {
    public static int drawable_2130837529 = 2130837529;
    public static int drawable_2130837530 = 2130837530;
    public static int drawable_2130837531 = 2130837531;
    public static int drawable_2130837532 = 2130837532;
    public static int drawable_2130837534 = 2130837534;
    public static int drawable_2130837535 = 2130837535;
    public static int drawable_2130837536 = 2130837536;
    public static int drawable_2130837537 = 2130837537;
}
