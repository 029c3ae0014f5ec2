/*
 * Stand-in for android.content.pm.PackageManager on the device stand-in's app_process: the
 * installed packages are the lines of $STANDIN_DATA/packages, read at each call ("name sourceDir
 * user|system enabled|disabled versionCode versionName firstInstallMs lastUpdateMs label"). A
 * package's uid is 10000 plus its line's index; its icon is a plain square in a colour of its own.
 */
package android.content.pm;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.awt.Color;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Every query rereads the packages file through getInstalledPackages, so a line with fewer than
 * eight fields is missing from all of them.
 */
public class PackageManager {

    public static class NameNotFoundException extends Exception {
        public NameNotFoundException(String name) {
            super(name);
        }
    }

    /**
     * The flags are ignored here, unlike Android, where they choose which packages match and what
     * details are filled in.
     */
    public List<PackageInfo> getInstalledPackages(int flags) {
        List<PackageInfo> packages = new ArrayList<>();
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(System.getenv("STANDIN_DATA"), "packages"), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String line : lines) {
            String[] f = line.trim().split(" ", 9);
            if (f.length < 8) {
                continue;
            }
            ApplicationInfo app = new ApplicationInfo();
            app.packageName = f[0];
            app.sourceDir = f[1];
            app.flags = f[2].equals("system") ? ApplicationInfo.FLAG_SYSTEM : 0;
            app.enabled = f[3].equals("enabled");
            app.uid = 10000 + packages.size();
            app.nonLocalizedLabel = f.length > 8 ? f[8] : null;
            PackageInfo info = new PackageInfo();
            info.packageName = f[0];
            info.applicationInfo = app;
            info.setLongVersionCode(Long.parseLong(f[4]));
            info.versionName = f[5];
            info.firstInstallTime = Long.parseLong(f[6]);
            info.lastUpdateTime = Long.parseLong(f[7]);
            packages.add(info);
        }
        return packages;
    }

    public List<ApplicationInfo> getInstalledApplications(int flags) {
        List<ApplicationInfo> applications = new ArrayList<>();
        for (PackageInfo info : getInstalledPackages(flags)) {
            applications.add(info.applicationInfo);
        }
        return applications;
    }

    public PackageInfo getPackageInfo(String packageName, int flags) throws NameNotFoundException {
        for (PackageInfo info : getInstalledPackages(flags)) {
            if (info.packageName.equals(packageName)) {
                return info;
            }
        }
        throw new NameNotFoundException(packageName);
    }

    /** The label, or the package name when it has none. */
    public CharSequence getApplicationLabel(ApplicationInfo info) {
        return info.nonLocalizedLabel != null ? info.nonLocalizedLabel : info.packageName;
    }

    public Drawable getApplicationIcon(ApplicationInfo info) {
        float hue = (info.packageName.hashCode() & 0xffff) / 65536f;
        return new ColorDrawable(Color.HSBtoRGB(hue, (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 0.35f : 0.75f,
                0.85f));
    }
}
