/*
 * Holds the name, detail text and icon resource id for one file row. equals, hashCode and toString
 * all cover these three fields. Two presentations with the same text and icon are therefore equal,
 * so lists can detect unchanged rows by value.
 */
package v3;

import kotlin.jvm.internal.Intrinsics;


public final class FileRowPresentation {
    public final String name;
    public final String detail;
    /**
     * A drawable resource id, for example the folder or file icon chosen by FileRowMapper.
     */
    public final int iconRes;

    public FileRowPresentation(String name, String detail, int i) {
        this.name = name;
        this.detail = detail;
        this.iconRes = i;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FileRowPresentation)) {
            return false;
        }
        FileRowPresentation fileRowPresentation = (FileRowPresentation) other;
        return Intrinsics.areEqual(this.name, fileRowPresentation.name) && Intrinsics.areEqual(this.detail, fileRowPresentation.detail) && this.iconRes == fileRowPresentation.iconRes;
    }

    public final String getDetail() {
        return this.detail;
    }

    public final int getIconRes() {
        return this.iconRes;
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public int hashCode() {
        // Combines the fields in the same order equals compares them, so equal instances always
        // produce the same hash.
        return (((this.name.hashCode() * 31) + this.detail.hashCode()) * 31) + this.iconRes;
    }

    @Override
    public String toString() {
        return "FileRowPresentation(name=" + this.name + ", detail=" + this.detail + ", iconRes=" + this.iconRes + ")";
    }
}
