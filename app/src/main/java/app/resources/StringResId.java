/*
 * Holds a string resource identifier in a mutable static int.
 */
package app.resources;

public abstract class StringResId {
    public static int stringId = 2131756142;
}
