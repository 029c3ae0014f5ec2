/*
 * Carries the two lists produced by grouping: the package groups, which groupByPackage hands over
 * already sorted by total memory with the largest first, and the processes that were not grouped.
 * It is a plain value, compared, hashed and printed by both lists.
 */
package adb.parse;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;


/**
 * Result of ProcessGrouper.groupByPackage. standaloneProcesses keeps the input order of the
 * entries that were not grouped.
 */
public final class ProcessGrouping {
    public final List appGroups;
    public final List standaloneProcesses;

    /**
     * Both lists are stored as passed, not copied here, so later changes to them show through.
     */
    public ProcessGrouping(List appGroups, List standaloneProcesses) {
        Intrinsics.checkNotNullParameter(appGroups, "appGroups");
        Intrinsics.checkNotNullParameter(standaloneProcesses, "standaloneProcesses");
        this.appGroups = appGroups;
        this.standaloneProcesses = standaloneProcesses;
    }

    /**
     * buildItems turns each group in this list into an AppGroupItem row.
     */
    public final List getAppGroups() {
        return this.appGroups;
    }

    public final List getStandaloneProcesses() {
        return this.standaloneProcesses;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProcessGrouping)) {
            return false;
        }
        ProcessGrouping processGrouping = (ProcessGrouping) obj;
        // List equality compares elements in order, so the same groups in another order make two
        // groupings unequal.
        if (!Intrinsics.areEqual(this.appGroups, processGrouping.appGroups)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.standaloneProcesses, processGrouping.standaloneProcesses)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Built from the same two lists as equals, so equal groupings hash alike.
        return (this.appGroups.hashCode() * 31) + this.standaloneProcesses.hashCode();
    }

    @Override
    public String toString() {
        return "ProcessGrouping(appGroups=" + this.appGroups + ", standaloneProcesses=" + this.standaloneProcesses + ")";
    }
}
