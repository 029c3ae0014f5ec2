/*
 * Builds the StorageRoot for an external storage path, always labelled /sdcard whatever the path
 * is.
 */
package local.files;

import kotlin.jvm.internal.Intrinsics;

public abstract class StorageRoots {
    public static final StorageRoot rootFor(String externalStoragePath) {
        Intrinsics.checkNotNullParameter(externalStoragePath, "externalStoragePath");
        return new StorageRoot(externalStoragePath, "/sdcard");
    }
}
