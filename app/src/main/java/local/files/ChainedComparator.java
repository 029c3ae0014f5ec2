/*
 * Orders LocalDocumentEntry values with first and, only on a tie, compares their names with
 * second, so second must accept Strings rather than entries.
 */
package local.files;

import java.util.Comparator;

public final class ChainedComparator implements Comparator {
    public final Comparator first;
    public final Comparator second;

    public ChainedComparator(Comparator first, Comparator second) {
        this.first = first;
        this.second = second;
    }

    @Override
	public final int compare(Object a, Object b) {
        int result = this.first.compare(a, b);
        if (result != 0) {
            return result;
        }
        return this.second.compare(((LocalDocumentEntry) a).getName(), ((LocalDocumentEntry) b).getName());
    }
}
