/*
 * Immutable description of one document-tree entry: its uri string, display name, MIME type,
 * whether it is a directory, its size, its modified time and whether it can be written. Fields are
 * public and also exposed through getters, and equality, hashing and toString cover all seven
 * fields.
 */
package local.files;

import kotlin.jvm.internal.Intrinsics;

public final class LocalDocumentEntry {
    public final boolean canWrite;
    public final boolean isDirectory;
    public final long modifiedTime;
    public final String mimeType;
    public final String name;
    public final long sizeBytes;
    public final String uri;

    public LocalDocumentEntry(String uri, String name, String mimeType, boolean isDirectory, long sizeBytes, long modifiedTime, boolean canWrite) {
        // Only the three strings are checked; a null uri, name or mimeType throws here, so
        // hashCode can call their hashCode without null checks.
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(mimeType, "mimeType");
        this.uri = uri;
        this.name = name;
        this.mimeType = mimeType;
        this.isDirectory = isDirectory;
        this.sizeBytes = sizeBytes;
        this.modifiedTime = modifiedTime;
        this.canWrite = canWrite;
    }

    public final String getUri() {
        return this.uri;
    }

    public final String getName() {
        return this.name;
    }

    public final String getMimeType() {
        return this.mimeType;
    }

    public final boolean isDirectory() {
        return this.isDirectory;
    }

    public final long getSizeBytes() {
        return this.sizeBytes;
    }

    public final long getModifiedTime() {
        return this.modifiedTime;
    }

    public final boolean getCanWrite() {
        return this.canWrite;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LocalDocumentEntry)) {
            return false;
        }
        LocalDocumentEntry localDocumentEntry = (LocalDocumentEntry) obj;
        // Equality requires all seven fields to match, so two entries for the same uri differ if,
        // for example, their size or writability changed between listings.
        if (!Intrinsics.areEqual(this.uri, localDocumentEntry.uri) || !Intrinsics.areEqual(this.name, localDocumentEntry.name) || !Intrinsics.areEqual(this.mimeType, localDocumentEntry.mimeType) || this.isDirectory != localDocumentEntry.isDirectory || this.sizeBytes != localDocumentEntry.sizeBytes || this.modifiedTime != localDocumentEntry.modifiedTime || this.canWrite != localDocumentEntry.canWrite) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31 in declaration order, covering the same fields as
        // equals so equal entries always get equal hash codes.
        return (((((this.uri.hashCode() * 31 + this.name.hashCode()) * 31 + this.mimeType.hashCode()) * 31 + Boolean.hashCode(this.isDirectory)) * 31
                + Long.hashCode(this.sizeBytes)) * 31 + Long.hashCode(this.modifiedTime)) * 31 + Boolean.hashCode(this.canWrite);
    }

    @Override
    public String toString() {
        return "LocalDocumentEntry(uri=" + this.uri + ", name=" + this.name + ", mimeType=" + this.mimeType + ", isDirectory=" + this.isDirectory + ", sizeBytes="
                + this.sizeBytes + ", modifiedTime=" + this.modifiedTime + ", canWrite=" + this.canWrite + ")";
    }
}
