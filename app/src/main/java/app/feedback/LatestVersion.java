/*
 * Describes one released build as six strings: version name, version code, download URL, file
 * name, release note and creation time. Every field is set once in the constructor. equals,
 * hashCode and toString each use all six fields in the same order, so two instances with identical
 * strings compare equal.
 */
package app.feedback;

import kotlin.jvm.internal.Intrinsics;


public final class LatestVersion {
    public final String createdAt;
    public final String downloadUrl;
    public final String fileName;
    public final String releaseNote;
    /**
     * versionCode is a String, so equality is textual: "10" and "010" count as different versions.
     */
    public final String versionCode;
    public final String versionName;

    /**
     * All six arguments go through Intrinsics.checkNotNullParameter. hashCode and equals below use every field without a null
     * guard.
     */
    public LatestVersion(String versionName, String versionCode, String downloadUrl, String fileName, String releaseNote, String createdAt) {
        Intrinsics.checkNotNullParameter(versionName, "versionName");
        Intrinsics.checkNotNullParameter(versionCode, "versionCode");
        Intrinsics.checkNotNullParameter(downloadUrl, "downloadUrl");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        Intrinsics.checkNotNullParameter(releaseNote, "releaseNote");
        Intrinsics.checkNotNullParameter(createdAt, "createdAt");
        // Assignments happen only after all six null checks pass, so a half-built instance with
        // null fields cannot escape.
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        this.releaseNote = releaseNote;
        this.createdAt = createdAt;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LatestVersion)) {
            return false;
        }
        LatestVersion latestVersion = (LatestVersion) obj;
        // Compares the strings by value in declaration order, and any mismatch returns false. This
        // order agrees with hashCode, which keeps the equals/hashCode contract.
        if (!Intrinsics.areEqual(this.versionName, latestVersion.versionName) || !Intrinsics.areEqual(this.versionCode, latestVersion.versionCode) || !Intrinsics.areEqual(this.downloadUrl, latestVersion.downloadUrl) || !Intrinsics.areEqual(this.fileName, latestVersion.fileName) || !Intrinsics.areEqual(this.releaseNote, latestVersion.releaseNote) || !Intrinsics.areEqual(this.createdAt, latestVersion.createdAt)) {
            return false;
        }
        return true;
    }

    public final String getCreatedAt() {
        return this.createdAt;
    }

    public final String getDownloadUrl() {
        return this.downloadUrl;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final String getReleaseNote() {
        return this.releaseNote;
    }

    public final String getVersionCode() {
        return this.versionCode;
    }

    public final String getVersionName() {
        return this.versionName;
    }

    @Override
    public int hashCode() {
        // Same 31-multiplier fold used for FeedbackRequest. For versionName hash v and versionCode
        // hash c, the first step is v*31+c, and each later field multiplies the total by 31 before
        // adding its hash. Overflow wraps.
        return (((((((((this.versionName.hashCode() * 31) + this.versionCode.hashCode()) * 31) + this.downloadUrl.hashCode()) * 31) + this.fileName.hashCode()) * 31) + this.releaseNote.hashCode()) * 31) + this.createdAt.hashCode();
    }

    @Override
    public String toString() {
        return "LatestVersion(versionName=" + this.versionName + ", versionCode=" + this.versionCode + ", downloadUrl=" + this.downloadUrl + ", fileName=" + this.fileName + ", releaseNote=" + this.releaseNote + ", createdAt=" + this.createdAt + ")";
    }
}
