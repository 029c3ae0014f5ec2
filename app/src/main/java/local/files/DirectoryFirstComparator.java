/*
 * Puts directories before files by comparing the negated isDirectory flags, since false sorts
 * before true.
 */
package local.files;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class DirectoryFirstComparator implements Comparator {
    @Override
	public final int compare(Object a, Object b) {
		return ComparisonsKt.compareValues(Boolean.valueOf(!((LocalDocumentEntry) a).isDirectory()), Boolean.valueOf(!((LocalDocumentEntry) b).isDirectory()));
	}
}
