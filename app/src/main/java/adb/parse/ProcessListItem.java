/*
 * Defines the two kinds of row the process list mixes: a package group with an expanded flag, and
 * a single process with an optional parent package. ProcessGrouper.buildItems creates both kinds
 * and sorts them by memory, reading memoryKb from the group or from the process entry, and its
 * comparator handles only these two subclasses. Each subclass keeps final fields and derives
 * equals, hashCode and toString from all of them.
 */
package adb.parse;

import com.bramerio.adbassist.model.ProcessEntry;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;


/**
 * Row model for the process list: either a whole package group or a single process.
 */
public abstract class ProcessListItem {

    /**
     * The marker argument only selects this overload; its value is never read.
     */
    public ProcessListItem(DefaultConstructorMarker marker) {
        // Delegates to the no-argument constructor, which is where both subclasses end up through
        // super(null).
        this();
    }

    public ProcessListItem() {}

    /**
     * buildItems sets the expanded flag from whether the group's package name is in its expanded
     * set.
     */
    public static final class AppGroupItem extends ProcessListItem {
        public final ProcessAppGroup group;
        /**
         * Part of equals and hashCode, so the same group expanded and collapsed gives two unequal
         * items.
         */
        public final boolean isExpanded;

        public AppGroupItem(ProcessAppGroup group, boolean expanded) {
            super(null);
            Intrinsics.checkNotNullParameter(group, "group");
            this.group = group;
            this.isExpanded = expanded;
        }

        public final ProcessAppGroup getGroup() {
            return this.group;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ProcessListItem.AppGroupItem)) {
                return false;
            }
            ProcessListItem.AppGroupItem item = (ProcessListItem.AppGroupItem) other;
            if (!Intrinsics.areEqual(this.group, item.group)) {
                return false;
            }
            return this.isExpanded == item.isExpanded;
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so equal items hash alike.
            return this.group.hashCode() * 31 + Boolean.hashCode(this.isExpanded);
        }

        @Override
        public String toString() {
            return "AppGroup(group=" + this.group + ", expanded=" + this.isExpanded + ")";
        }

        public final boolean isExpanded() {
            return this.isExpanded;
        }
    }

    /**
     * One process row. buildItems makes these only for ungrouped processes, always through the
     * masked constructor with mask 2.
     */
    public static final class ProcessItem extends ProcessListItem {
        public final ProcessEntry entry;
        /**
         * May be null, as ProcessGrouper passes for standalone processes.
         */
        public final String parentPackage;

        public ProcessItem(ProcessEntry entry, String parentPackage) {
            super(null);
            Intrinsics.checkNotNullParameter(entry, "entry");
            this.entry = entry;
            this.parentPackage = parentPackage;
        }

        /**
         * Bit 2 of mask discards the given parentPackage and uses null. Other bits and the marker
         * are ignored.
         */
        public ProcessItem(ProcessEntry entry, String parentPackage, int mask, DefaultConstructorMarker marker) {
            // For example, mask 2 with parent "com.example.app" stores null, while mask 0 stores
            // "com.example.app".
            this(entry, (mask & 2) != 0 ? null : parentPackage);
        }

        public final ProcessEntry getEntry() {
            return this.entry;
        }

        public final String getParentPackage() {
            return this.parentPackage;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ProcessListItem.ProcessItem)) {
                return false;
            }
            ProcessListItem.ProcessItem item = (ProcessListItem.ProcessItem) other;
            if (!Intrinsics.areEqual(this.entry, item.entry)) {
                return false;
            }
            // areEqual accepts nulls, so two items with equal entries and both parents null are
            // equal.
            if (!Intrinsics.areEqual(this.parentPackage, item.parentPackage)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int hashCode;
            int i = this.entry.hashCode() * 31;
            // A null parent adds 0, which keeps hashCode consistent with equals treating two nulls
            // as equal.
            if (this.parentPackage == null) {
                hashCode = 0;
            } else {
                hashCode = this.parentPackage.hashCode();
            }
            return i + hashCode;
        }

        @Override
        public String toString() {
            return "Process(entry=" + this.entry + ", parentPackage=" + this.parentPackage + ")";
        }
    }
}
