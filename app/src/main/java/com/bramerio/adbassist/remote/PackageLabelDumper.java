/*
 * Runs as a standalone command-line program that writes tab-separated rows to standard output. By
 * default it sets up a Looper, obtains a system Context through reflection on ActivityThread, and
 * prints one row per installed application with Base64-encoded text fields and, in "icons" mode, a
 * Base64 PNG icon. With the "process" argument it prints the first lines of /proc/meminfo, a
 * "__PROC__" marker line, and then one row per process parsed from /proc/<pid>/status and cmdline,
 * with kernel threads and this program's own process filtered out. Failures in main are reported
 * on standard error.
 */
package com.bramerio.adbassist.remote;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class PackageLabelDumper {
    /**
     * Defaults "-" and "" stay in place when the status file has no PPid or Name line.
     */
    public static final class ProcessRow {
        public int uid;
        public String parentPid = "-";
        public long rssKb;
        public String name = "";
    }

    private PackageLabelDumper() {
    }

    public static void main(String[] args) {
        try {
            // Process mode is checked first and needs no Looper or Context; any other argument,
            // including "icons", falls through to the package listing.
            if (args != null && args.length > 0 && "process".equalsIgnoreCase(args[0])) {
                dumpProcesses();
                return;
            }
            // Runs before the context lookup so the calling thread has a Looper when
            // ActivityThread is set up.
            prepareLooper();
            Context context = getSystemContext();
            PackageManager packageManager = context.getPackageManager();
            // Without "icons" the icon column is still printed as an empty field, so every row
            // keeps twelve columns.
            boolean includeIcons = args != null && args.length > 0 && "icons".equalsIgnoreCase(args[0]);
            List<ApplicationInfo> applications = packageManager.getInstalledApplications(0);

            for (ApplicationInfo applicationInfo : applications) {
                String packageName = applicationInfo.packageName;
                CharSequence label = packageManager.getApplicationLabel(applicationInfo);
                // Packages lacking a name or label produce no row at all.
                if (packageName == null || label == null) {
                    continue;
                }
                // Base64 keeps tabs or newlines inside labels and paths from breaking the
                // tab-separated row.
                String label64 = encodeText(label.toString());
                String iconBase64 = includeIcons ? encodeIcon(packageManager, applicationInfo) : "";
                String sourceDir = applicationInfo.sourceDir;
                if (sourceDir == null) {
                    sourceDir = "";
                }
                String sourceDir64 = encodeText(sourceDir);
                // The type comes only from the path prefix: "/data/app/..." gives "user", while
                // "/system/app/..." or an empty path gives "system".
                String packageType = sourceDir.startsWith("/data") ? "user" : "system";

                // An exception thrown here is not caught inside the loop, so it reaches the outer
                // catch and ends the listing after the rows already printed.
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                String versionName = getVersionName(packageInfo);
                long versionCode = getVersionCode(packageInfo);
                long firstInstallTime = packageInfo.firstInstallTime;
                long lastUpdateTime = packageInfo.lastUpdateTime;
                int uid = applicationInfo.uid;
                String enabledState = applicationInfo.enabled ? "enabled" : "disabled";
                String suspendedState = (applicationInfo.flags & ApplicationInfo.FLAG_SUSPENDED) != 0 ? "suspended" : "active";

                // Column order is package, label, icon, source dir, type, version name, version
                // code, uid, first install, last update, enabled state, suspended state; the
                // version name is printed unencoded.
                System.out.println(
                        packageName + "\t" +
                                label64 + "\t" +
                                iconBase64 + "\t" +
                                sourceDir64 + "\t" +
                                packageType + "\t" +
                                versionName + "\t" +
                                versionCode + "\t" +
                                uid + "\t" +
                                firstInstallTime + "\t" +
                                lastUpdateTime + "\t" +
                                enabledState + "\t" +
                                suspendedState);
            }
        } catch (Throwable error) {
            // Rows printed before the failure remain on standard output.
            System.err.println("PackageLabelDumper failed: " + error.getMessage());
            error.printStackTrace(System.err);
        }
    }

    /**
     * Calls the static ActivityThread.systemMain() reflectively and then getSystemContext() on the
     * instance it returns; any reflection failure propagates to main's catch.
     */
    private static Context getSystemContext() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
        Method systemMainMethod = activityThreadClass.getDeclaredMethod("systemMain");
        Object activityThread = systemMainMethod.invoke(null);
        Method getSystemContextMethod = activityThreadClass.getDeclaredMethod("getSystemContext");
        Object context = getSystemContextMethod.invoke(activityThread);
        return (Context) context;
    }

    /**
     * Returns early if the thread already has a Looper; otherwise tries to make it the main Looper
     * and, if that throws, falls back to a plain thread Looper.
     */
    private static void prepareLooper() {
        if (Looper.myLooper() != null) {
            return;
        }
        try {
            Looper.prepareMainLooper();
        } catch (Throwable ignored) {
            Looper.prepare();
        }
    }

    private static long getVersionCode(PackageInfo packageInfo) {
        // From API 28 the long version code is used, which also carries the major version bits;
        // older releases only have the int field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return packageInfo.getLongVersionCode();
        }
        return packageInfo.versionCode;
    }

    private static String getVersionName(PackageInfo packageInfo) {
        // A null version name becomes an empty field rather than the text "null".
        return packageInfo.versionName == null ? "" : packageInfo.versionName;
    }

    /**
     * Draws the icon scaled to fill a 48x48 ARGB bitmap and encodes it as PNG; any failure yields
     * an empty string so the package row is still printed.
     */
    private static String encodeIcon(PackageManager packageManager, ApplicationInfo applicationInfo) {
        try {
            Drawable drawable = packageManager.getApplicationIcon(applicationInfo);
            Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 85, outputStream);
            bitmap.recycle();
            // NO_WRAP keeps the encoded data free of line breaks, so the row stays on one line.
            return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static String encodeText(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Output is up to six meminfo lines, then the marker, then six-column rows whose fifth column
     * is always "-".
     */
    private static void dumpProcesses() {
        dumpMemInfo();
        System.out.println("__PROC__");
        File procRoot = new File("/proc");
        File[] entries = procRoot.listFiles();
        // If /proc cannot be listed, only the meminfo lines and the marker are printed.
        if (entries == null) {
            return;
        }
        for (File entry : entries) {
            String pid = entry.getName();
            // Only numeric entries are process directories; names such as "self" or "meminfo" are
            // skipped.
            if (!isDigits(pid)) {
                continue;
            }
            ProcessRow row = readProcessRow(entry);
            // A null row means the status file could not be read, for example because the process
            // exited during the scan.
            if (row == null || row.name.isEmpty()) {
                continue;
            }
            if (shouldSkipProcess(pid, row)) {
                continue;
            }
            System.out.println(
                    formatUid(row.uid) + "\t" +
                            pid + "\t" +
                            row.parentPid + "\t" +
                            row.rssKb + "\t" +
                            "-" + "\t" +
                            encodeText(row.name)
            );
        }
    }

    private static void dumpMemInfo() {
        // Stops after six lines; a read error just ends this section, and the caller still prints
        // the marker.
        int emitted = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while (emitted < 6 && (line = reader.readLine()) != null) {
                System.out.println(line);
                emitted++;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Fills name, uid, parent pid and RSS from the status file, then replaces the name with the
     * first cmdline argument when there is one; an unreadable status returns null.
     */
    private static ProcessRow readProcessRow(File processDir) {
        ProcessRow row = new ProcessRow();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(processDir, "status")), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Name:")) {
                    row.name = line.substring(5).trim();
                } else if (line.startsWith("Uid:")) {
                    // A line such as "Uid:\t10123\t10123\t10123\t10123" splits into "Uid:" then
                    // the uids, so parts[1] is the first uid, 10123.
                    String[] parts = line.trim().split("\\s+");
                    if (parts.length > 1) {
                        row.uid = parseInt(parts[1]);
                    }
                } else if (line.startsWith("PPid:")) {
                    // "PPid:\t0" keeps the text "0", because safeIntText returns non-positive
                    // values unchanged.
                    row.parentPid = safeIntText(line.substring(5).trim());
                } else if (line.startsWith("VmRSS:")) {
                    // "VmRSS:    12345 kB" gives 12345; without a VmRSS line the value stays 0.
                    row.rssKb = safeLongText(line.substring(6).trim());
                }
            }
        } catch (Throwable ignored) {
            return null;
        }

        // An empty cmdline leaves the Name value from the status file in place.
        String cmdline = readCmdline(new File(processDir, "cmdline"));
        if (!cmdline.isEmpty()) {
            row.name = cmdline;
        }
        return row;
    }

    private static String readCmdline(File cmdlineFile) {
        try (FileInputStream inputStream = new FileInputStream(cmdlineFile)) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[256];
            int read;
            while ((read = inputStream.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            byte[] data = buffer.toByteArray();
            // Only the first NUL-separated argument is kept
            int end = 0;
            // Stops at the first NUL byte, so "app_process\0-Xfoo\0" yields "app_process".
            while (end < data.length && data[end] != 0) {
                end++;
            }
            return new String(data, 0, end, StandardCharsets.UTF_8).trim();
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static boolean shouldSkipProcess(String pid, ProcessRow row) {
        // Children of pid 2 are kernel threads
        if ("2".equals(row.parentPid)) {
            return true;
        }
        // This program's own process is recognised by its class name or by a CLASSPATH= prefix
        // naming the dumper, so it never lists itself.
        if (row.name.contains("com.bramerio.adbassist.remote.PackageLabelDumper")) {
            return true;
        }
        if (row.name.startsWith("CLASSPATH=") && row.name.contains("adbassist-label-dumper")) {
            return true;
        }
        // A bare app_process running under the shell uid is skipped as well.
        return "app_process".equals(row.name) && "shell".equals(formatUid(row.uid));
    }

    /**
     * Maps a numeric uid to a name: 10123 gives user 0 and app id 10123, so "u0_a123"; 1010045
     * gives "u10_a45"; 99005 gives "u0_i5"; 1001000 gives "u10_s1000"; other values below 10000
     * are printed as plain numbers.
     */
    private static String formatUid(int uid) {
        if (uid == 0) {
            return "root";
        }
        if (uid == 1000) {
            return "system";
        }
        if (uid == 2000) {
            return "shell";
        }
        if (uid >= 10000) {
            int userId = uid / 100000;
            int appId = uid % 100000;
            if (appId >= 99000) {
                return "u" + userId + "_i" + (appId - 99000);
            }
            if (appId < 10000) {
                return "u" + userId + "_s" + appId;
            }
            return "u" + userId + "_a" + (Math.max(0, appId - 10000));
        }
        return Integer.toString(uid);
    }

    private static boolean isDigits(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        for (int index = 0; index < value.length(); index++) {
            if (!Character.isDigit(value.charAt(index))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any parse failure returns 0, which cannot be told apart from a real 0.
     */
    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static long safeLongText(String value) {
        // Only the first whitespace-separated token is parsed; an empty input splits into one
        // empty token, which fails parsing and gives 0.
        String[] parts = value.split("\\s+");
        if (parts.length == 0) {
            return 0;
        }
        try {
            return Long.parseLong(parts[0]);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static String safeIntText(String value) {
        int parsed = parseInt(value);
        // Positive numbers are normalised, so "0012" becomes "12", while "0" or "abc" come back
        // unchanged.
        return parsed > 0 ? Integer.toString(parsed) : value;
    }
}
