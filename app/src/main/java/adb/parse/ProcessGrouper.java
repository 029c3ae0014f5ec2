/*
 * Turns a flat list of process entries into a display list in which app processes sharing a
 * package-like name are folded into one group. groupByPackage splits the entries into buckets
 * keyed by normalized name plus a standalone remainder. It turns each bucket into a
 * ProcessAppGroup with its main process first, a label, an icon and summed memory. buildItems
 * wraps groups and standalone entries as list items, marks groups expanded from a given set, and
 * orders everything by memory, largest first.
 */
package adb.parse;

import android.graphics.drawable.Drawable;

import com.bramerio.adbassist.model.ProcessEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;


public abstract class ProcessGrouper {
    /**
     * Requires a leading letter or underscore and at least one dot-separated segment, checked
     * against the whole name. "com.example.app" matches, while "system_server" and "1.app" do not.
     */
    public static final Regex packageNamePattern = new Regex("[A-Za-z_][A-Za-z0-9_]*(?:\\.[A-Za-z0-9_]+)+");

    public static final List buildItems(List processes, Set expandedPackages) {
        Intrinsics.checkNotNullParameter(processes, "processes");
        Intrinsics.checkNotNullParameter(expandedPackages, "expandedPackages");
        ProcessGrouping grouping = groupByPackage(processes);
        List items = CollectionsKt.createListBuilder();
        for (ProcessAppGroup group : (List<ProcessAppGroup>) grouping.getAppGroups()) {
            // A group is expanded only when its package name is in expandedPackages; all others
            // start collapsed.
            items.add(new ProcessListItem.AppGroupItem(group, expandedPackages.contains(group.getPackageName())));
        }
        for (ProcessEntry entry : (List<ProcessEntry>) grouping.getStandaloneProcesses()) {
            items.add(new ProcessListItem.ProcessItem(entry, null, 2, null));
        }
        // Largest memory users first
        return CollectionsKt.sortedWith(CollectionsKt.build(items), new Comparator() {
            @Override
            public final int compare(Object first, Object second) {
                ProcessListItem secondItem = (ProcessListItem) second;
                long l2;
                if (secondItem instanceof ProcessListItem.AppGroupItem) {
                    l2 = ((ProcessListItem.AppGroupItem) secondItem).getGroup().getMemoryKb();
                } else {
                    if (!(secondItem instanceof ProcessListItem.ProcessItem)) {
                        // Only AppGroupItem and ProcessItem are added above, so this branch is not
                        // reached for lists built here.
                        throw new kotlin.NoWhenBranchMatchedException();
                    }
                    l2 = ((ProcessListItem.ProcessItem) secondItem).getEntry().getMemoryKb();
                }
                ProcessListItem firstItem = (ProcessListItem) first;
                long memoryKb;
                if (firstItem instanceof ProcessListItem.AppGroupItem) {
                    memoryKb = ((ProcessListItem.AppGroupItem) firstItem).getGroup().getMemoryKb();
                } else {
                    if (!(firstItem instanceof ProcessListItem.ProcessItem)) {
                        throw new kotlin.NoWhenBranchMatchedException();
                    }
                    memoryKb = ((ProcessListItem.ProcessItem) firstItem).getEntry().getMemoryKb();
                }
                return ComparisonsKt.compareValues(Long.valueOf(l2), Long.valueOf(memoryKb));
            }
        });
    }

    public static final ProcessGrouping groupByPackage(List processes) {
        Intrinsics.checkNotNullParameter(processes, "processes");
        Map byPackage = new LinkedHashMap<>();
        ArrayList standalone = new ArrayList<>();
        for (ProcessEntry processEntry : (List<ProcessEntry>) processes) {
            // The normalized name is the grouping key, so entries whose names normalize to the
            // same string share one group.
            String str = ProcessNames.normalize(processEntry.getName());
            // Only app processes whose name looks like a package name are grouped
            if (processEntry.isAppProcess() && packageNamePattern.matches(str)) {
                // The LinkedHashMap keeps first-seen order, which decides ties in the final memory
                // sort.
                Object obj = byPackage.get(str);
                if (obj == null) {
                    obj = new ArrayList<>();
                    byPackage.put(str, obj);
                }
                ((Collection) obj).add(processEntry);
                continue;
            }
            standalone.add(processEntry);
        }
        Collection groups = new ArrayList<>(byPackage.size());
        for (Map.Entry entry : (Set<Map.Entry>) byPackage.entrySet()) {
            String packageName = (String) entry.getKey();
            // The main process (named like the package) comes first
            List sorted = CollectionsKt.sortedWith((List) entry.getValue(), new Comparator() {
                @Override
                public final int compare(Object first, Object second) {
                    // Key 0 goes to an entry whose raw name equals the package key and 1 to every
                    // other entry; the stable sort keeps input order among the rest. If
                    // normalization changed every name, no entry gets 0 and input order stands.
                    return ComparisonsKt.compareValues(Integer.valueOf(!Intrinsics.areEqual(((ProcessEntry) first).getName(), packageName) ? 1 : 0),
                            Integer.valueOf(!Intrinsics.areEqual(((ProcessEntry) second).getName(), packageName) ? 1 : 0));
                }
            });
            // First entry with a real label, i.e. not blank and not just the process name
            Iterator iterator = sorted.iterator();
            Object found;
            ProcessEntry candidate;
            do {
                if (!iterator.hasNext()) {
                    found = null;
                    break;
                }
                found = iterator.next();
                candidate = (ProcessEntry) found;
            } while (StringsKt.isBlank(candidate.getLabel()) || Intrinsics.areEqual(candidate.getLabel(), candidate.getName()));
            ProcessEntry labelled = (ProcessEntry) found;
            String label;
            // When no entry has a usable label, the package name itself becomes the group label.
            if (labelled == null || (label = labelled.getLabel()) == null) {
                label = packageName;
            }
            // The first non-null icon in sorted order wins, so the main process's icon is
            // preferred; the group icon stays null if no entry has one.
            Iterator iterator2 = sorted.iterator();
            Drawable icon;
            do {
                if (!iterator2.hasNext()) {
                    icon = null;
                    break;
                }
                icon = ((ProcessEntry) iterator2.next()).getIcon();
            } while (icon == null);
            Iterator iterator3 = sorted.iterator();
            long totalMemoryKb = 0L;
            while (iterator3.hasNext()) {
                totalMemoryKb += ((ProcessEntry) iterator3.next()).getMemoryKb();
            }
            groups.add(new ProcessAppGroup(packageName, label, icon, sorted, totalMemoryKb));
        }
        // Groups are sorted by summed memory, largest first. Standalone entries are passed on in
        // input order and are only ordered by memory later, in buildItems.
        return new ProcessGrouping(CollectionsKt.sortedWith(groups, new Comparator() {
            @Override
            public final int compare(Object first, Object second) {
                return ComparisonsKt.compareValues(Long.valueOf(((ProcessAppGroup) second).getMemoryKb()), Long.valueOf(((ProcessAppGroup) first).getMemoryKb()));
            }
        }), standalone);
    }
}
