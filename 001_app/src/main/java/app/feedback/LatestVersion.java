package app.feedback;

import n5.k_2;

/**
 * versionCode is a String here but a long in FeedbackRequest, so comparing the two needs a
 * conversion.
 */
public final class LatestVersion {
    public final String createdAt;
    public final String downloadUrl;
    public final String fileName;
    public final String releaseNote;
    public final String versionCode;
    public final String versionName;

    /**
     * All six arguments go through k_2.e. hashCode and equals below use every field without a null
     * guard.
     */
    public LatestVersion(String versionName, String versionCode, String downloadUrl, String fileName, String releaseNote, String createdAt) {
        k_2.e(versionName, "versionName");
        k_2.e(versionCode, "versionCode");
        k_2.e(downloadUrl, "downloadUrl");
        k_2.e(fileName, "fileName");
        k_2.e(releaseNote, "releaseNote");
        k_2.e(createdAt, "createdAt");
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
        if (!k_2.a(this.versionName, latestVersion.versionName) || !k_2.a(this.versionCode, latestVersion.versionCode) || !k_2.a(this.downloadUrl, latestVersion.downloadUrl) || !k_2.a(this.fileName, latestVersion.fileName) || !k_2.a(this.releaseNote, latestVersion.releaseNote) || !k_2.a(this.createdAt, latestVersion.createdAt)) {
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
        // Every field is hashed directly with the 31-multiplier pattern, so objects that are equal
        // under equals get the same hash. Int overflow just wraps.
        return (((((((((this.versionName.hashCode() * 31) + this.versionCode.hashCode()) * 31) + this.downloadUrl.hashCode()) * 31) + this.fileName.hashCode()) * 31) + this.releaseNote.hashCode()) * 31) + this.createdAt.hashCode();
    }

    @Override
    public String toString() {
        // The output includes the full release note and download URL, so it can be long.
        return "LatestVersion(versionName=" + this.versionName + ", versionCode=" + this.versionCode + ", downloadUrl=" + this.downloadUrl + ", fileName=" + this.fileName + ", releaseNote=" + this.releaseNote + ", createdAt=" + this.createdAt + ")";
    }
}
