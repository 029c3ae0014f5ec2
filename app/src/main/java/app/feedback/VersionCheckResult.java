/*
 * Carries the outcome of an update check: the current version code as a string, a flag for whether
 * an update exists, and the newest release if one was supplied. Equality and hashing cover all
 * three fields and defer to LatestVersion for the release.
 */
package app.feedback;

import kotlin.jvm.internal.Intrinsics;


public final class VersionCheckResult {
    public final String currentVersionCode;
    public final boolean hasUpdate;
    /**
     * This is the only field the constructor does not check, and hashCode below maps its null to
     * 0.
     */
    public final LatestVersion latestVersion;

    public VersionCheckResult(String currentVersionCode, boolean hasUpdate, LatestVersion latestVersion) {
        Intrinsics.checkNotNullParameter(currentVersionCode, "currentVersionCode");
        this.currentVersionCode = currentVersionCode;
        this.hasUpdate = hasUpdate;
        this.latestVersion = latestVersion;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VersionCheckResult)) {
            return false;
        }
        VersionCheckResult versionCheckResult = (VersionCheckResult) obj;
        // hasUpdate and latestVersion are compared separately. Nothing ties them together, so
        // hasUpdate false may still come with a latestVersion.
        if (!Intrinsics.areEqual(this.currentVersionCode, versionCheckResult.currentVersionCode) || this.hasUpdate != versionCheckResult.hasUpdate || !Intrinsics.areEqual(this.latestVersion, versionCheckResult.latestVersion)) {
            return false;
        }
        return true;
    }

    public final LatestVersion getLatestVersion() {
        // May return null, so callers must check it before reading any release details.
        return this.latestVersion;
    }

    public final boolean getHasUpdate() {
        return this.hasUpdate;
    }

    @Override
    public int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false. For code "5" (hash 53),
        // hasUpdate false and no latestVersion: (53*31 + 1237)*31 = 2880*31 = 89280, plus 0.
        int hashCode = ((this.currentVersionCode.hashCode() * 31) + Boolean.hashCode(this.hasUpdate)) * 31;
        LatestVersion latestVersion = this.latestVersion;
        return hashCode + (latestVersion == null ? 0 : latestVersion.hashCode());
    }

    @Override
    public String toString() {
        // An absent release prints as null, and a present one expands to LatestVersion's full
        // text.
        return "VersionCheckResult(currentVersionCode=" + this.currentVersionCode + ", hasUpdate=" + this.hasUpdate + ", latestVersion=" + this.latestVersion + ")";
    }
}
