/*
 * Holds four consecutive attribute ids, 2130771999 through 2130772002, as static int fields that
 * are not final.
 */
package app.resources2;

/** Resource ids. */
public abstract class AttrIds {
    public static int attr_2130771999 = 2130771999;
    public static int attr_2130772000 = 2130772000;
    public static int attr_2130772001 = 2130772001;
    public static int attr_2130772002 = 2130772002;
}
