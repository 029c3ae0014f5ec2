/*
 * Wraps an enum constant array in a read-only list view.
 */
package app.enums;

public abstract class EnumEntries {
    public static final EnumList of(Enum[] entries) {
        // The array is kept by reference, not copied.
        return new EnumEntriesList(entries);
    }
}
