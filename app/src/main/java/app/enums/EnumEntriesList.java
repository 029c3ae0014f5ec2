/*
 * Presents an array of enum constants as a fixed-size, random-access list. It relies on each
 * constant sitting at the index equal to its ordinal. Membership and index lookups therefore never
 * scan: they read the single slot at the element's ordinal and compare by identity.
 */
package app.enums;

import java.io.Serializable;
import java.util.RandomAccess;
import kotlin.collections.AbstractList;
import kotlin.collections.ArraysKt;


public final class EnumEntriesList extends AbstractList implements EnumList, RandomAccess, Serializable {
    public final Enum[] entries;

    public EnumEntriesList(Enum[] entries) {
        this.entries = entries;
    }

    @Override
    public int getSize() {
        return this.entries.length;
    }

    @Override
    public final boolean contains(Object obj) {
        // Non-enum values, including null, are never members.
        if (!(obj instanceof Enum)) {
            return false;
        }
        return containsElement((Enum) obj);
    }

    public boolean containsElement(Enum element) {
        // getOrNull yields null for an ordinal past the end, giving false. The identity check also
        // rejects a constant of another enum type that shares the ordinal.
        return ArraysKt.getOrNull(this.entries, element.ordinal()) == element;
    }

    @Override
    public Enum get(int index) {
        // Throws IndexOutOfBoundsException for any index outside 0 to size minus 1.
        AbstractList.Companion.checkElementIndex$kotlin_stdlib(index, this.entries.length);
        return this.entries[index];
    }

    public int indexOfElement(Enum element) {
        int ordinal = element.ordinal();
        if (ArraysKt.getOrNull(this.entries, ordinal) == element) {
            return ordinal;
        }
        return -1;
    }

    public int lastIndexOfElement(Enum element) {
        // Lookup only ever checks the ordinal slot, so the first and last index are the same.
        return indexOfElement(element);
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        return indexOfElement((Enum) obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        return lastIndexOfElement((Enum) obj);
    }
}
