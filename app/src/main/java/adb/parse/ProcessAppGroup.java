/*
 * Immutable record of one package's processes as grouped for display: package name, chosen label,
 * an optional icon, the member processes and their summed memory in kilobytes. Instances come from
 * ProcessGrouper.groupByPackage, which puts the main process first in the list and fills memoryKb
 * with the sum over its members. equals, hashCode and toString cover all five fields.
 */
package adb.parse;

import android.graphics.drawable.Drawable;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;


public final class ProcessAppGroup {
    public final String packageName;
    public final String label;
    /**
     * May be null when none of the grouped processes supplied an icon; the constructor checks
     * every other reference argument but not this one.
     */
    public final Drawable icon;
    public final List processes;
    public final long memoryKb;

    public ProcessAppGroup(String packageName, String label, Drawable drawable, List processes, long memoryKb) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(processes, "processes");
        this.packageName = packageName;
        this.label = label;
        this.icon = drawable;
        this.processes = processes;
        this.memoryKb = memoryKb;
    }

    public final Drawable getIcon() {
        return this.icon;
    }

    public final String getLabel() {
        return this.label;
    }

    public final long getMemoryKb() {
        return this.memoryKb;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final List getProcesses() {
        return this.processes;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProcessAppGroup)) {
            return false;
        }
        ProcessAppGroup group = (ProcessAppGroup) other;
        if (!Intrinsics.areEqual(this.packageName, group.packageName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.label, group.label)) {
            return false;
        }
        // Icons are compared with the drawable's own equals, so groups built from different
        // drawable objects can differ even when every other field matches.
        if (!Intrinsics.areEqual(this.icon, group.icon)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.processes, group.processes)) {
            return false;
        }
        return this.memoryKb == group.memoryKb;
    }

    @Override
    public int hashCode() {
        int hashCode;
        int hashCode2 = (this.packageName.hashCode() * 31 + this.label.hashCode()) * 31;
        // A null icon contributes 0, which keeps hashing consistent with equals treating two null
        // icons as equal.
        if (this.icon == null) {
            hashCode = 0;
        } else {
            hashCode = this.icon.hashCode();
        }
        return ((hashCode2 + hashCode) * 31 + this.processes.hashCode()) * 31 + Long.hashCode(this.memoryKb);
    }

    @Override
    public String toString() {
        return "ProcessAppGroup(packageName=" + this.packageName + ", label=" + this.label + ", icon=" + this.icon + ", processes=" + this.processes + ", memoryKb=" + this.memoryKb + ")";
    }
}
