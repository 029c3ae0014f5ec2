/*
 * Holds three layout-named integer ids as static int fields that any code can reassign. Each field
 * is named after the value it starts with.
 */
package app.layout2;

/** Resource ids. */
public abstract class LayoutIdsSmall {
    public static int layoutSmall_2130903085 = 2130903085;
    public static int layoutSmall_2130903725 = 2130903725;
    public static int layoutSmall_2130903958 = 2130903958;
}
