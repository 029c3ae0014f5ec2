/*
 * Keeps a complete list of installed-app records, reusing the snapshot held in memory and in the
 * on-disk cache. ensureCompleteSnapshot fingerprints the installed packages and derives a revision
 * from them. If that revision matches the held snapshot and nothing is invalidated, the held
 * snapshot is returned as is. Otherwise invalidated records are dropped, and
 * WorkbenchAgentAppMerge combines the inventory with the retained records, using a factory that
 * builds new records; the result is then written to the cache. invalidate and
 * ensureCompleteSnapshot are synchronized and share memorySnapshot and invalidatedPackages.
 */
package com.bramerio.adbassist.remoteagent;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.system.Os;

import com.bramerio.adbassist.workbench.agent.WorkbenchAgentAppMerge;
import com.bramerio.adbassist.workbench.agent.WorkbenchAgentCacheIndex;
import com.bramerio.adbassist.workbench.agent.WorkbenchAgentSnapshotCache;
import com.bramerio.adbassist.workbench.agent.WorkbenchAgentWire;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 系统上下文 Agent 的 App 缓存收敛器，确保返回结果是完整快照。 */
final class WorkbenchAgentAppCollector {
  private static final int ICON_SIZE_PX = 48;

  private final PackageManager packageManager;
  private final WorkbenchAgentSnapshotCache cache;
  /**
   * Package names marked stale by invalidate. Their records are removed from the held snapshot
   * before the next merge, and the set is cleared once a new snapshot is stored.
   */
  private final Set<String> invalidatedPackages = new HashSet<>();

  /**
   * Loaded from the cache file at construction, so a restarted agent can reuse the last stored
   * snapshot. It may be null, which the fast path checks.
   */
  private WorkbenchAgentWire.AppSnapshot memorySnapshot;

  WorkbenchAgentAppCollector(PackageManager packageManager, File cacheDir) {
    this.packageManager = packageManager;
    this.cache = new WorkbenchAgentSnapshotCache(cacheDir);
    this.memorySnapshot = cache.read();
    // 448 is octal 0700, limiting the cache directory to its owner. The call is skipped silently
    // if the directory is missing or chmod fails.
    chmod(cacheDir, 448); // 0700
  }

  synchronized WorkbenchAgentWire.AppSnapshot ensureCompleteSnapshot()
      throws IOException {
    final Map<String, PackageInfo> packages = installedPackages();
    List<WorkbenchAgentCacheIndex.PackageFingerprint> inventory =
        fingerprints(packages);
    String inventoryRevision = WorkbenchAgentAppMerge.revision(inventory);
    // The fast path needs both a revision match and an equal record count, so a held snapshot that
    // is missing records is not returned even when its revision matches.
    if (memorySnapshot != null
        && invalidatedPackages.isEmpty()
        && inventoryRevision.equals(memorySnapshot.getRevision())
        && memorySnapshot.getApps().size() == inventory.size()) {
      return memorySnapshot;
    }

    // Removes invalidated packages first, so their old records are not offered to the merge.
    WorkbenchAgentWire.AppSnapshot clean =
        withoutInvalidated(memorySnapshot, invalidatedPackages);
    WorkbenchAgentWire.AppSnapshot complete = WorkbenchAgentAppMerge.merge(
        inventory,
        clean,
        new WorkbenchAgentAppMerge.RecordFactory() {
          @Override
          public WorkbenchAgentWire.AppRecord create(
              WorkbenchAgentCacheIndex.PackageFingerprint fingerprint)
              throws IOException {
            // Looks up the PackageInfo read at the start of this call instead of querying the
            // PackageManager again.
            PackageInfo info = packages.get(fingerprint.getPackageName());
            if (info == null || info.applicationInfo == null) {
              throw new IOException("package disappeared during collection");
            }
            return record(info);
          }
        });
    // The cache is written before the in-memory state is updated, so if the write throws,
    // memorySnapshot and the invalidated set stay as they were for the next attempt.
    cache.write(complete);
    // 384 is octal 0600, restricting the cache file to its owner.
    chmod(cache.getCacheFile(), 384); // 0600
    memorySnapshot = complete;
    invalidatedPackages.clear();
    return complete;
  }

  synchronized void invalidate(List<String> packages) {
    // A null or empty list invalidates everything: memory and disk caches are both dropped,
    // leaving nothing to reuse on the next request.
    if (packages == null || packages.isEmpty()) {
      memorySnapshot = null;
      cache.clear();
      invalidatedPackages.clear();
      return;
    }
    for (String packageName : packages) {
      // Blank names are ignored and others are trimmed, so " com.a " and "com.a" mark the same
      // package.
      if (packageName != null && !packageName.trim().isEmpty()) {
        invalidatedPackages.add(packageName.trim());
      }
    }
  }

  /**
   * Any failure of the PackageManager call is rewrapped as IOException. Entries without a package
   * name or ApplicationInfo are dropped, and for a duplicate name the last entry wins.
   */
  private Map<String, PackageInfo> installedPackages() throws IOException {
    List<PackageInfo> discovered;
    try {
      discovered = packageManager.getInstalledPackages(0);
    } catch (Throwable error) {
      throw new IOException("cannot read installed packages", error);
    }
    Map<String, PackageInfo> packages = new HashMap<>();
    for (PackageInfo info : discovered) {
      if (info != null && info.packageName != null && info.applicationInfo != null) {
        packages.put(info.packageName, info);
      }
    }
    return packages;
  }

  /**
   * Sorted by name so that the revision computed from this list does not depend on HashMap
   * iteration order.
   */
  private static List<WorkbenchAgentCacheIndex.PackageFingerprint> fingerprints(
      Map<String, PackageInfo> packages) {
    List<String> names = new ArrayList<>(packages.keySet());
    Collections.sort(names);
    List<WorkbenchAgentCacheIndex.PackageFingerprint> result =
        new ArrayList<>(names.size());
    for (String name : names) {
      PackageInfo info = packages.get(name);
      ApplicationInfo application = info.applicationInfo;
      result.add(new WorkbenchAgentCacheIndex.PackageFingerprint(
          name,
          versionCode(info),
          info.lastUpdateTime,
          application.enabled,
          isSuspended(application)));
    }
    return result;
  }

  /**
   * The label falls back to the package name when the lookup fails or returns empty text. Null
   * source dir and version name become empty strings.
   */
  private WorkbenchAgentWire.AppRecord record(PackageInfo info) {
    ApplicationInfo application = info.applicationInfo;
    String packageName = info.packageName;
    String label = packageName;
    try {
      CharSequence value = packageManager.getApplicationLabel(application);
      if (value != null && value.length() > 0) {
        label = value.toString();
      }
    } catch (Throwable ignored) {
    }
    return new WorkbenchAgentWire.AppRecord(
        packageName,
        label,
        application.sourceDir == null ? "" : application.sourceDir,
        (application.flags & ApplicationInfo.FLAG_SYSTEM) != 0,
        info.versionName == null ? "" : info.versionName,
        versionCode(info),
        application.uid,
        info.firstInstallTime,
        info.lastUpdateTime,
        application.enabled,
        isSuspended(application),
        iconBytes(application));
  }

  /**
   * Draws the icon into a 48x48 ARGB bitmap and encodes it as PNG. Any failure, including a
   * compress that returns false, yields an empty array, and the bitmap is recycled in every case.
   */
  private byte[] iconBytes(ApplicationInfo application) {
    Bitmap bitmap = null;
    try {
      Drawable icon = packageManager.getApplicationIcon(application);
      bitmap = Bitmap.createBitmap(
          ICON_SIZE_PX, ICON_SIZE_PX, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      icon.setBounds(0, 0, ICON_SIZE_PX, ICON_SIZE_PX);
      icon.draw(canvas);
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      return bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
          ? output.toByteArray()
          : new byte[0];
    } catch (Throwable ignored) {
      return new byte[0];
    } finally {
      if (bitmap != null) {
        bitmap.recycle();
      }
    }
  }

  private static WorkbenchAgentWire.AppSnapshot withoutInvalidated(
      WorkbenchAgentWire.AppSnapshot snapshot, Set<String> packages) {
    if (snapshot == null || packages.isEmpty()) {
      return snapshot;
    }
    List<WorkbenchAgentWire.AppRecord> retained = new ArrayList<>();
    for (WorkbenchAgentWire.AppRecord record : snapshot.getApps()) {
      if (!packages.contains(record.getPackageName())) {
        retained.add(record);
      }
    }
    return new WorkbenchAgentWire.AppSnapshot(snapshot.getRevision(), retained);
  }

  /**
   * getLongVersionCode exists only from API 28; older releases have only the int field.
   */
  private static long versionCode(PackageInfo info) {
    return Build.VERSION.SDK_INT >= 28
        ? info.getLongVersionCode()
        : info.versionCode;
  }

  /**
   * FLAG_SUSPENDED is read only from API 24; below that, every app reports as not suspended.
   */
  private static boolean isSuspended(ApplicationInfo application) {
    return Build.VERSION.SDK_INT >= 24
        && (application.flags & ApplicationInfo.FLAG_SUSPENDED) != 0;
  }

  private static void chmod(File file, int mode) {
    try {
      if (file.exists()) {
        Os.chmod(file.getAbsolutePath(), mode);
      }
    } catch (Throwable ignored) {
    }
  }
}
