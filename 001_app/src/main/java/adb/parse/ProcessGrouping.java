package adb.parse;

import java.util.List;

import n5.k_2;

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
        k_2.e(appGroups, "appGroups");
        k_2.e(standaloneProcesses, "standaloneProcesses");
        this.appGroups = appGroups;
        this.standaloneProcesses = standaloneProcesses;
    }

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
        if (!k_2.a(this.appGroups, processGrouping.appGroups)) {
            return false;
        }
        if (!k_2.a(this.standaloneProcesses, processGrouping.standaloneProcesses)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return (this.appGroups.hashCode() * 31) + this.standaloneProcesses.hashCode();
    }

    @Override
    public String toString() {
        return "ProcessGrouping(appGroups=" + this.appGroups + ", standaloneProcesses=" + this.standaloneProcesses + ")";
    }
}
