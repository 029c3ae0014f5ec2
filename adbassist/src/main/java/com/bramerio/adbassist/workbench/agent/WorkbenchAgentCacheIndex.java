/*
 * Decides which packages can reuse cached data. PackageFingerprint is an immutable value whose
 * five fields define "unchanged". diff classifies package names as added, changed, removed or
 * unchanged, and revision turns a fingerprint list into an order-independent SHA-256 hex string.
 * Both go through byPackage, which treats a null list as empty and throws IllegalArgumentException
 * for null entries, empty names or duplicate names.
 */
package com.bramerio.adbassist.workbench.agent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Pure helpers for package-level snapshot reuse decisions. */
public final class WorkbenchAgentCacheIndex {

    /**
     * A null package name is stored as an empty string, so getters never return null; byPackage
     * later rejects such fingerprints.
     */
    public static final class PackageFingerprint {
        private final String packageName;
        private final long versionCode;
        private final long lastUpdateTime;
        private final boolean enabled;
        private final boolean suspended;

        public PackageFingerprint(String packageName, long versionCode, long lastUpdateTime,
                                  boolean enabled, boolean suspended) {
            this.packageName = packageName != null ? packageName : "";
            this.versionCode = versionCode;
            this.lastUpdateTime = lastUpdateTime;
            this.enabled = enabled;
            this.suspended = suspended;
        }

        public String getPackageName() { return packageName; }

        public long getVersionCode() { return versionCode; }

        public long getLastUpdateTime() { return lastUpdateTime; }

        public boolean isEnabled() { return enabled; }

        public boolean isSuspended() { return suspended; }

        /**
         * Two fingerprints are equal only when name, version code, update time, enabled and
         * suspended all match; this equality is what decides reuse in diff and in the merge.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof PackageFingerprint)) {
                return false;
            }
            PackageFingerprint that = (PackageFingerprint) other;
            return versionCode == that.versionCode
                    && lastUpdateTime == that.lastUpdateTime
                    && enabled == that.enabled
                    && suspended == that.suspended
                    && packageName.equals(that.packageName);
        }

        /**
         * Kept consistent with equals by combining the same five fields; each long is folded to an
         * int by XOR-ing its high and low halves.
         */
        @Override
        public int hashCode() {
            int result = packageName.hashCode();
            result = 31 * result + (int) (versionCode ^ (versionCode >>> 32));
            result = 31 * result + (int) (lastUpdateTime ^ (lastUpdateTime >>> 32));
            result = 31 * result + (enabled ? 1 : 0);
            result = 31 * result + (suspended ? 1 : 0);
            return result;
        }
    }

    /**
     * Result of diff. Each set is copied into an unmodifiable LinkedHashSet, so iteration order is
     * kept and callers cannot change the result.
     */
    public static final class CacheDiff {
        private final Set<String> added;
        private final Set<String> changed;
        private final Set<String> removed;
        private final Set<String> unchanged;

        private CacheDiff(Set<String> added, Set<String> changed, Set<String> removed,
                          Set<String> unchanged) {
            this.added = immutableSet(added);
            this.changed = immutableSet(changed);
            this.removed = immutableSet(removed);
            this.unchanged = immutableSet(unchanged);
        }

        public Set<String> getAdded() { return added; }

        public Set<String> getChanged() { return changed; }

        public Set<String> getRemoved() { return removed; }

        public Set<String> getUnchanged() { return unchanged; }
    }

    private WorkbenchAgentCacheIndex() {}

    /**
     * Worked example: cached {a v1, b v1} and current {b v2, c v1} give added {c}, changed {b},
     * removed {a} and unchanged {}. Added, changed and unchanged follow the order of the current
     * list, and removed follows the cached list.
     */
    public static CacheDiff diff(List<PackageFingerprint> cached,
                                 List<PackageFingerprint> current) {
        Map<String, PackageFingerprint> oldPackages = byPackage(cached);
        Map<String, PackageFingerprint> newPackages = byPackage(current);
        Set<String> added = new LinkedHashSet<String>();
        Set<String> changed = new LinkedHashSet<String>();
        Set<String> removed = new LinkedHashSet<String>();
        Set<String> unchanged = new LinkedHashSet<String>();
        for (Map.Entry<String, PackageFingerprint> item : newPackages.entrySet()) {
            PackageFingerprint old = oldPackages.get(item.getKey());
            if (old == null) {
                added.add(item.getKey());
            } else if (old.equals(item.getValue())) {
                unchanged.add(item.getKey());
            } else {
                changed.add(item.getKey());
            }
        }
        // Removed names are found in a second pass because only the old map knows about packages
        // that have disappeared.
        for (String packageName : oldPackages.keySet()) {
            if (!newPackages.containsKey(packageName)) {
                removed.add(packageName);
            }
        }
        return new CacheDiff(added, changed, removed, unchanged);
    }

    /**
     * Sorting by name makes [b, a] and [a, b] hash the same. A null or empty list hashes zero
     * bytes and still returns a valid 64-character digest.
     */
    public static String revision(List<PackageFingerprint> fingerprints) {
        List<PackageFingerprint> ordered = new ArrayList<PackageFingerprint>(byPackage(fingerprints).values());
        Collections.sort(ordered, new java.util.Comparator<PackageFingerprint>() {
            @Override
            public int compare(PackageFingerprint first, PackageFingerprint second) {
                return first.packageName.compareTo(second.packageName);
            }
        });
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            for (PackageFingerprint item : ordered) {
                // Each name is written with a length prefix. Without it, adjacent names such as
                // "ab"+"c" and "a"+"bc" would serialize to the same bytes.
                byte[] packageBytes = item.packageName.getBytes(StandardCharsets.UTF_8);
                output.writeInt(packageBytes.length);
                output.write(packageBytes);
                output.writeLong(item.versionCode);
                output.writeLong(item.lastUpdateTime);
                output.writeBoolean(item.enabled);
                output.writeBoolean(item.suspended);
            }
            output.flush();
            // A SHA-256 digest is 32 bytes, so hex returns 64 lowercase characters.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes.toByteArray());
            return hex(digest);
        } catch (IOException error) {
            throw new IllegalStateException("cannot build package revision", error);
        } catch (NoSuchAlgorithmException error) {
            throw new IllegalStateException("SHA-256 is unavailable", error);
        }
    }

    private static Map<String, PackageFingerprint> byPackage(List<PackageFingerprint> values) {
        Map<String, PackageFingerprint> mapped = new LinkedHashMap<String, PackageFingerprint>();
        if (values == null) {
            return mapped;
        }
        // A duplicate is detected through the non-null previous value that put returns, after the
        // new entry has already replaced it; the map is discarded by the throw anyway.
        for (PackageFingerprint value : values) {
            if (value == null || value.packageName.isEmpty()) {
                throw new IllegalArgumentException("package name is empty");
            }
            PackageFingerprint previous = mapped.put(value.packageName, value);
            if (previous != null) {
                throw new IllegalArgumentException("duplicate package: " + value.packageName);
            }
        }
        return mapped;
    }

    /**
     * Writes two lowercase digits per byte. The shift uses >>> plus a mask so negative bytes
     * decode correctly: byte -1 becomes int 0xffffffff, and (>>> 4) & 0x0f gives f, so the result
     * is "ff".
     */
    private static String hex(byte[] bytes) {
        StringBuilder value = new StringBuilder(bytes.length * 2);
        for (byte item : bytes) {
            value.append(Character.forDigit((item >>> 4) & 0x0f, 16));
            value.append(Character.forDigit(item & 0x0f, 16));
        }
        return value.toString();
    }

    private static Set<String> immutableSet(Set<String> values) {
        return Collections.unmodifiableSet(new LinkedHashSet<String>(values));
    }
}
