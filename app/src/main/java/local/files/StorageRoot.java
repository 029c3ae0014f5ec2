/*
 * Holds a storage root path together with the label shown for it, as an immutable value whose
 * equality and hash use both fields.
 */
package local.files;

import kotlin.jvm.internal.Intrinsics;

public final class StorageRoot {
    public final String displayName;
    public final String path;

    public StorageRoot(String path, String displayName) {
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(displayName, "displayName");
        this.path = path;
        this.displayName = displayName;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getDisplayName() {
        return this.displayName;
    }

    public String toString() {
        // The text begins with LocalStorageRoot rather than this class's name.
        return "LocalStorageRoot(path=" + this.path + ", displayName=" + this.displayName + ")";
    }

    public int hashCode() {
        // Combines the two field hashes with the multiplier 31, matching equals, which compares
        // both fields.
        return (this.path.hashCode() * 31) + this.displayName.hashCode();
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StorageRoot)) {
            return false;
        }
        StorageRoot storageRoot = (StorageRoot) other;
        if (!Intrinsics.areEqual(this.path, storageRoot.path)) {
            return false;
        }
        return Intrinsics.areEqual(this.displayName, storageRoot.displayName);
    }
}
