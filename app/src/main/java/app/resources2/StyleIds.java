/*
 * Holds a single style id as a static int that is not final.
 */
package app.resources2;

/** Resource ids. */
public abstract class StyleIds {
    public static int style_2131623936 = 2131623936;
}
