/*
 * Orders a list of FileEntry objects for display by building a two-level comparator: the first
 * level splits directories from everything else, and the second applies the key chosen by a
 * FileSortOrder constant. The switch picks one of six comparator chains, and the time and size
 * chains add a case-insensitive name comparison to break ties. The chained comparator goes to
 * Kotlin's sortedWith, which returns a new sorted list and leaves the input untouched. No state is
 * kept between calls, so each call builds its comparators afresh.
 */
package local.files;

import com.bramerio.adbassist.model.FileEntry;

import java.util.Comparator;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;

/**
 * Sorting helpers for FileEntry lists, one comparator chain per FileSortOrder constant.
 */
public abstract class FileEntrySortKt {

    // Directories come first; within each group entries follow the requested order,
    // falling back to the case-insensitive name for time and size orders.
    public static final List sortEntries(List list, FileSortOrder order) {
        Comparator comparator;
        // The receiver is checked under the name "<this>" because sortEntries is a Kotlin
        // extension function on List; a null list or order throws before any sorting starts.
        Intrinsics.checkNotNullParameter(list, "<this>");
        Intrinsics.checkNotNullParameter(order, "order");
        Comparator foldersFirst = new Comparator() {
            @Override
            public final int compare(Object first, Object second) {
                // Compares the negated directory flags, because false sorts before true: a
                // directory maps to false and a file to true, so compareValues(false, true)
                // returns -1 and the directory goes first. Two directories or two files tie at 0,
                // which leaves the decision to the chosen comparator.
                return ComparisonsKt.compareValues(Boolean.valueOf(!((FileEntry) first).isDirectory()), Boolean.valueOf(!((FileEntry) second).isDirectory()));
            }
        };
        switch (order) {
            case NAME_ASC: {
                // NAME_ASC and NAME_DESC have no tie-breaker, so names that are equal apart from
                // case, such as "Readme" and "README", keep their input order because sortedWith
                // is stable.
                Comparator nameOrder = StringsKt.getCASE_INSENSITIVE_ORDER(StringCompanionObject.INSTANCE);
                comparator = new Comparator() {
                    @Override
                    public final int compare(Object first, Object second) {
                        return nameOrder.compare(((FileEntry) first).getName(), ((FileEntry) second).getName());
                    }
                };
                break;
            }
            case NAME_DESC: {
                Comparator nameOrder = StringsKt.getCASE_INSENSITIVE_ORDER(StringCompanionObject.INSTANCE);
                comparator = new Comparator() {
                    @Override
                    public final int compare(Object first, Object second) {
                        // Passing second before first reverses the case-insensitive order, so "b"
                        // sorts ahead of "a".
                        return nameOrder.compare(((FileEntry) second).getName(), ((FileEntry) first).getName());
                    }
                };
                break;
            }
            case TIME_DESC: {
                Comparator timeOrder = new Comparator() {
                    @Override
                    public final int compare(Object first, Object second) {
                        // The arguments are swapped to sort newest first: for times 200 and 100
                        // with first holding 200, compareValues(100, 200) returns -1, so the 200
                        // entry comes first.
                        return ComparisonsKt.compareValues(Long.valueOf(((FileEntry) second).getModifiedTime()), Long.valueOf(((FileEntry) first).getModifiedTime()));
                    }
                };
                Comparator nameOrder = StringsKt.getCASE_INSENSITIVE_ORDER(StringCompanionObject.INSTANCE);
                comparator = new Comparator() {
                    @Override
                    public final int compare(Object first, Object second) {
                        int compare = timeOrder.compare(first, second);
                        if (compare != 0) {
                            return compare;
                        }
                        // Equal times fall back to ascending name even under TIME_DESC, so the tie
                        // order is not reversed along with the time order.
                        return nameOrder.compare(((FileEntry) first).getName(), ((FileEntry) second).getName());
                    }
                };
                break;
            }
            case TIME_ASC: {
                Comparator timeOrder = new Comparator() {
                    @Override
                    public final int compare(Object first, Object second) {
                        // Unswapped arguments give oldest first, and ties fall through to the
                        // ascending name comparison below.
                        return ComparisonsKt.compareValues(Long.valueOf(((FileEntry) first).getModifiedTime()), Long.valueOf(((FileEntry) second).getModifiedTime()));
                    }
                };
                Comparator nameOrder = StringsKt.getCASE_INSENSITIVE_ORDER(StringCompanionObject.INSTANCE);
                comparator = new Comparator() {
                    @Override
                    public final int compare(Object first, Object second) {
                        int compare = timeOrder.compare(first, second);
                        if (compare != 0) {
                            return compare;
                        }
                        return nameOrder.compare(((FileEntry) first).getName(), ((FileEntry) second).getName());
                    }
                };
                break;
            }
            case SIZE_DESC: {
                Comparator sizeOrder = new Comparator() {
                    @Override
                    public final int compare(Object first, Object second) {
                        // The swapped arguments put the largest first. Because the folder split
                        // runs before this, directories are ranked by their own sizeBytes among
                        // themselves and are never mixed with files.
                        return ComparisonsKt.compareValues(Long.valueOf(((FileEntry) second).getSizeBytes()), Long.valueOf(((FileEntry) first).getSizeBytes()));
                    }
                };
                Comparator nameOrder = StringsKt.getCASE_INSENSITIVE_ORDER(StringCompanionObject.INSTANCE);
                comparator = new Comparator() {
                    @Override
                    public final int compare(Object first, Object second) {
                        int compare = sizeOrder.compare(first, second);
                        if (compare != 0) {
                            return compare;
                        }
                        return nameOrder.compare(((FileEntry) first).getName(), ((FileEntry) second).getName());
                    }
                };
                break;
            }
            case SIZE_ASC: {
                Comparator sizeOrder = new Comparator() {
                    @Override
                    public final int compare(Object first, Object second) {
                        // Smallest first; equal sizes, including many entries that share one size,
                        // are ordered by ascending case-insensitive name.
                        return ComparisonsKt.compareValues(Long.valueOf(((FileEntry) first).getSizeBytes()), Long.valueOf(((FileEntry) second).getSizeBytes()));
                    }
                };
                Comparator nameOrder = StringsKt.getCASE_INSENSITIVE_ORDER(StringCompanionObject.INSTANCE);
                comparator = new Comparator() {
                    @Override
                    public final int compare(Object first, Object second) {
                        int compare = sizeOrder.compare(first, second);
                        if (compare != 0) {
                            return compare;
                        }
                        return nameOrder.compare(((FileEntry) first).getName(), ((FileEntry) second).getName());
                    }
                };
                break;
            }
            // Unreachable for the current constants. A FileSortOrder constant added without its own
            // case fails here at runtime.
            default:
                throw new NoWhenBranchMatchedException();
        }
        // The then call consults the chosen comparator only when foldersFirst returns 0, so the
        // mode's key never moves a file above a directory.
        return CollectionsKt.sortedWith(list, ComparisonsKt.then(foldersFirst, comparator));
    }
}
