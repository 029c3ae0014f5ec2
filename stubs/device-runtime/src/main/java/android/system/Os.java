/*
 * Stand-in for android.system.Os on the device stand-in's app_process: chmod through the JVM's
 * POSIX file permissions.
 */
package android.system;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

public final class Os {
    private Os() {
    }

    public static void chmod(String path, int mode) throws IOException {
        Set<PosixFilePermission> permissions = EnumSet.noneOf(PosixFilePermission.class);
        // PosixFilePermission lists owner, group, others, each read, write, execute: bits 8 down to 0
        PosixFilePermission[] all = PosixFilePermission.values();
        for (int i = 0; i < all.length; i++) {
            if ((mode & 1 << (8 - i)) != 0) {
                permissions.add(all[i]);
            }
        }
        Files.setPosixFilePermissions(Paths.get(path), permissions);
    }
}
