/*
 * Builds a fresh application snapshot from the current package fingerprints. A cached record is
 * reused only when its rebuilt fingerprint equals the current one on all five fields; every other
 * package goes to the RecordFactory. The current list is sorted by package name, so the output
 * records follow that order. The snapshot revision is computed by WorkbenchAgentCacheIndex over
 * the same fingerprints. Reuse therefore depends on each cached record still carrying the version
 * code, update time and flags it was built from.
 */
package com.bramerio.adbassist.workbench.agent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reuses cache records for package fingerprints that did not change. */
public final class WorkbenchAgentAppMerge {
    /**
     * Callback for packages that are new or whose fingerprint changed; merge rejects a null result
     * or a record for a different package name with an IOException.
     */
    public interface RecordFactory {
        WorkbenchAgentWire.AppRecord create(WorkbenchAgentCacheIndex.PackageFingerprint changed)
                throws IOException;
    }

    private WorkbenchAgentAppMerge() {}

    public static WorkbenchAgentWire.AppSnapshot merge(
            List<WorkbenchAgentCacheIndex.PackageFingerprint> current,
            WorkbenchAgentWire.AppSnapshot cached,
            RecordFactory factory) throws IOException {
        List<WorkbenchAgentCacheIndex.PackageFingerprint> ordered =
                new ArrayList<WorkbenchAgentCacheIndex.PackageFingerprint>(current);
        // Sorting a copy leaves the caller's list untouched and makes the record order independent
        // of input order; String.compareTo orders by UTF-16 code units, so "Zeta" sorts before
        // "alpha".
        Collections.sort(ordered, new Comparator<WorkbenchAgentCacheIndex.PackageFingerprint>() {
            @Override
            public int compare(WorkbenchAgentCacheIndex.PackageFingerprint first,
                               WorkbenchAgentCacheIndex.PackageFingerprint second) {
                return first.getPackageName().compareTo(second.getPackageName());
            }
        });
        // A null cached snapshot yields an empty map, so every package is sent to the factory.
        Map<String, WorkbenchAgentWire.AppRecord> byPackage = cachedRecords(cached);
        Map<String, WorkbenchAgentCacheIndex.PackageFingerprint> oldFingerprints =
                new LinkedHashMap<String, WorkbenchAgentCacheIndex.PackageFingerprint>();
        for (WorkbenchAgentWire.AppRecord record : byPackage.values()) {
            oldFingerprints.put(record.getPackageName(), fingerprint(record));
        }
        List<WorkbenchAgentWire.AppRecord> records =
                new ArrayList<WorkbenchAgentWire.AppRecord>(ordered.size());
        for (WorkbenchAgentCacheIndex.PackageFingerprint item : ordered) {
            WorkbenchAgentWire.AppRecord previous = byPackage.get(item.getPackageName());
            // Old fingerprints exist for exactly the packages in byPackage, so old and previous
            // are either both present or both absent.
            WorkbenchAgentCacheIndex.PackageFingerprint old = oldFingerprints.get(item.getPackageName());
            WorkbenchAgentWire.AppRecord record;
            // Reuse needs every fingerprint field to match; for example, version code 12 cached
            // against 13 current is a mismatch and triggers a factory call.
            if (item.equals(old) && previous != null) {
                record = previous;
            } else {
                record = factory.create(item);
                if (record == null || !item.getPackageName().equals(record.getPackageName())) {
                    throw new IOException("record factory returned the wrong package");
                }
            }
            records.add(record);
        }
        // Duplicate, empty or null fingerprints are not checked before this point. They make
        // revision throw IllegalArgumentException only after the factory has already run for
        // earlier packages.
        return new WorkbenchAgentWire.AppSnapshot(revision(ordered), records);
    }

    public static String revision(
            List<WorkbenchAgentCacheIndex.PackageFingerprint> fingerprints) {
        return WorkbenchAgentCacheIndex.revision(fingerprints);
    }

    /**
     * When the cached snapshot lists a package twice, the later record overwrites the earlier one.
     */
    private static Map<String, WorkbenchAgentWire.AppRecord> cachedRecords(
            WorkbenchAgentWire.AppSnapshot cached) {
        Map<String, WorkbenchAgentWire.AppRecord> records =
                new LinkedHashMap<String, WorkbenchAgentWire.AppRecord>();
        if (cached == null) {
            return records;
        }
        for (WorkbenchAgentWire.AppRecord record : cached.getApps()) {
            records.put(record.getPackageName(), record);
        }
        return records;
    }

    /**
     * Rebuilds the fingerprint from the stored record so it can be compared field by field with
     * the current device state.
     */
    private static WorkbenchAgentCacheIndex.PackageFingerprint fingerprint(
            WorkbenchAgentWire.AppRecord record) {
        return new WorkbenchAgentCacheIndex.PackageFingerprint(
                record.getPackageName(), record.getVersionCode(), record.getLastUpdateTime(),
                record.isEnabled(), record.isSuspended());
    }
}
