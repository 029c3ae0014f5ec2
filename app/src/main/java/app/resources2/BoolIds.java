/*
 * Holds three bool-named ids as static int fields that any code may reassign.
 */
package app.resources2;

/** Resource ids. */
public abstract class BoolIds {
    public static int bool_2131296258 = 2131296258;
    public static int bool_2131296293 = 2131296293;
    public static int bool_2131296305 = 2131296305;
}
