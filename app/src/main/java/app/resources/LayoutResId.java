/*
 * Holds a layout resource identifier in a mutable static int.
 */
package app.resources;

public abstract class LayoutResId {
    public static int layoutId = 2130903448;
}
