/*
 * Bundles a revision string, an optional decoded FastbootResponse.Snapshot, raw payload bytes and
 * a notModified flag into one value with field-by-field toString, equals and hashCode.
 */
package app.workbench;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class WorkbenchAppResponse {
    public final String revision;
    public final FastbootResponse.Snapshot snapshot;
    public final byte[] payload;
    public final boolean notModified;

    /**
     * revision and payload must be non-null, or Kotlin's checkNotNullParameter throws; snapshot
     * may be null. payload is stored without copying, so later changes to the caller's array show
     * here.
     */
    public WorkbenchAppResponse(String revision, FastbootResponse.Snapshot snapshot, byte[] payload, boolean notModified) {
        Intrinsics.checkNotNullParameter(revision, "revision");
        Intrinsics.checkNotNullParameter(payload, "payload");
        this.revision = revision;
        this.snapshot = snapshot;
        this.payload = payload;
        this.notModified = notModified;
    }

    public String toString() {
        // Prints every payload byte, so the string grows with the payload size.
        return "WorkbenchAppResponse(revision=" + this.revision + ", snapshot=" + this.snapshot + ", payload=" + Arrays.toString(this.payload) + ", notModified=" + this.notModified + ")";
    }

    public int hashCode() {
        // Combines the fields with the multiply-by-31 scheme; a null snapshot contributes 0 and
        // the payload is hashed by content.
        int hashCode = this.revision.hashCode() * 31;
        FastbootResponse.Snapshot snapshot = this.snapshot;
        return ((((hashCode + (snapshot == null ? 0 : snapshot.hashCode())) * 31) + Arrays.hashCode(this.payload)) * 31) + Boolean.hashCode(this.notModified);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WorkbenchAppResponse)) {
            return false;
        }
        WorkbenchAppResponse workbenchAppResponse = (WorkbenchAppResponse) obj;
        if (!Intrinsics.areEqual(this.revision, workbenchAppResponse.revision) || !Intrinsics.areEqual(this.snapshot, workbenchAppResponse.snapshot) || !Intrinsics.areEqual(this.payload, workbenchAppResponse.payload) || this.notModified != workbenchAppResponse.notModified) {
            return false;
        }
        return true;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public final byte[] getPayload() {
        return this.payload;
    }

    public final String getRevision() {
        return this.revision;
    }

    public final boolean getNotModified() {
        return this.notModified;
    }

    public final FastbootResponse.Snapshot getSnapshot() {
        return this.snapshot;
    }
}
