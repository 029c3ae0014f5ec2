/*
 * Builds a process snapshot by reading a proc-style directory. Memory totals come from its meminfo
 * file, and one row is built from each child directory whose name is all digits. For every such
 * entry, readProcess parses the name, uid, parent pid and RSS from status, then replaces the name
 * with the first cmdline argument when there is one. shouldSkip then drops filtered rows, and
 * formatUid turns the numeric uid into a user label. Per-process read failures are silently
 * skipped, while an unlistable directory or an empty result throws.
 */
package com.bramerio.adbassist.workbench.agent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class WorkbenchProcCollector {
    private static final int MAX_CMDLINE_BYTES = 64 * 1024;

    private WorkbenchProcCollector() {
    }

    /**
     * The pid comes from the directory name, not from status. A numeric name past the int range
     * becomes -1 through safeInt.
     */
    public static WorkbenchAgentWire.ProcessSnapshot collect(File procRoot) throws IOException {
        long[] memory = readMemory(new File(procRoot, "meminfo"));
        File[] children = procRoot.listFiles();
        if (children == null) {
            throw new IOException("cannot list proc entries");
        }
        List<WorkbenchAgentWire.ProcessRecord> processes = new ArrayList<WorkbenchAgentWire.ProcessRecord>();
        for (File child : children) {
            // Uses continue rather than break, so the loop keeps running but adds nothing once
            // 2000 rows exist. listFiles does not guarantee an order, so which processes are kept
            // in that case depends on the listing.
            if (processes.size() >= WorkbenchAgentWire.MAX_ROWS || !isDigits(child.getName())) {
                continue;
            }
            ProcessRow row = readProcess(child);
            // A null row means status could not be read. An empty name means neither status nor
            // cmdline supplied one.
            if (row == null || row.name.isEmpty() || shouldSkip(row)) {
                continue;
            }
            processes.add(new WorkbenchAgentWire.ProcessRecord(
                    formatUid(row.uid),
                    safeInt(child.getName()),
                    row.ppid,
                    row.rssKb,
                    row.name));
        }
        // Only a run that yields zero rows fails. Missing meminfo alone just leaves the memory
        // totals at 0.
        if (processes.isEmpty()) {
            throw new IOException("no readable processes");
        }
        return new WorkbenchAgentWire.ProcessSnapshot(memory[0], memory[1], processes);
    }

    /**
     * Values are in kB. For example, "MemTotal:  3918452 kB" gives 3918452. If MemAvailable is
     * missing or 0, MemFree is reported as available instead, and any read error leaves both
     * totals at 0.
     */
    private static long[] readMemory(File meminfo) {
        long totalKb = 0;
        long availableKb = 0;
        long freeKb = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(meminfo))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    totalKb = firstLong(line.substring("MemTotal:".length()));
                } else if (line.startsWith("MemAvailable:")) {
                    availableKb = firstLong(line.substring("MemAvailable:".length()));
                } else if (line.startsWith("MemFree:")) {
                    freeKb = firstLong(line.substring("MemFree:".length()));
                }
            }
        } catch (Throwable ignored) {
        }
        return new long[] {totalKb, availableKb > 0 ? availableKb : freeKb};
    }

    /**
     * Any failure opening or reading status returns null for the whole process. Lines that are
     * absent leave the ProcessRow defaults in place.
     */
    private static ProcessRow readProcess(File processDir) {
        ProcessRow row = new ProcessRow();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(new File(processDir, "status")),
                StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Name:")) {
                    row.name = line.substring("Name:".length()).trim();
                } else if (line.startsWith("Uid:")) {
                    // Only the first number on the Uid line is kept, which is the real uid.
                    row.uid = firstInt(line.substring("Uid:".length()));
                } else if (line.startsWith("PPid:")) {
                    row.ppid = firstInt(line.substring("PPid:".length()));
                } else if (line.startsWith("VmRSS:")) {
                    row.rssKb = firstLong(line.substring("VmRSS:".length()));
                }
            }
        } catch (Throwable ignored) {
            return null;
        }
        // A non-empty first cmdline argument replaces the status name. For example, a cmdline of
        // "/system/bin/sh\0-c\0ls" yields "/system/bin/sh".
        String commandLine = readCommand(new File(processDir, "cmdline"));
        if (!commandLine.isEmpty()) {
            row.name = commandLine;
        }
        return row;
    }

    // Returns the first NUL-terminated argument of the command line.
    private static String readCommand(File file) {
        try (FileInputStream input = new FileInputStream(file)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] chunk = new byte[512];
            // Reads in 512-byte chunks and never keeps more than 64 KiB. If no NUL appears within
            // that range, the first 64 KiB are returned.
            while (output.size() < MAX_CMDLINE_BYTES) {
                int read = input.read(chunk);
                if (read <= 0) {
                    break;
                }
                // Clips the last chunk so the total cannot exceed the limit. With 65,400 bytes
                // already kept, only 136 bytes of a 512-byte read are scanned.
                int length = Math.min(read, MAX_CMDLINE_BYTES - output.size());
                int stop = 0;
                while (stop < length && chunk[stop] != 0) {
                    stop++;
                }
                output.write(chunk, 0, stop);
                // stop < length means a NUL was found inside the scanned part, so the first
                // argument is complete.
                if (stop < length) {
                    break;
                }
            }
            return new String(output.toByteArray(), StandardCharsets.UTF_8).trim();
        } catch (Throwable ignored) {
            return "";
        }
    }

    // Skips kernel threads, the agent itself and shell-owned app_process instances.
    private static boolean shouldSkip(ProcessRow row) {
        // The name is compared after the cmdline replacement, so the app_process check matches
        // only when the first argument is exactly "app_process". Uid 2000 is the same value
        // formatUid prints as "shell".
        return row.ppid == 2
                || row.name.contains("com.bramerio.adbassist.remoteagent.WorkbenchAgent")
                || ("app_process".equals(row.name) && row.uid == 2000);
    }

    /**
     * The fixed names are checked before the per-user split. For example, 1010123 gives user 10
     * and app id 10123, printed "u10_a123", and 1099005 gives "u10_i5". 1001000 gives app id 1000,
     * printed "u10_s1000". A uid left at -1 prints "-".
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
        // Uids from 1 to 9999, other than 1000 and 2000, fall through to the plain decimal form.
        // For example, 1001 prints "1001" and 10123 prints "u0_a123".
        if (uid >= 10000) {
            int user = uid / 100000;
            int appId = uid % 100000;
            return appId >= 99000
                    ? "u" + user + "_i" + (appId - 99000)
                    : appId < 10000
                    ? "u" + user + "_s" + appId
                    : "u" + user + "_a" + Math.max(0, appId - 10000);
        }
        // A uid of -1 comes from a missing Uid line, which leaves the ProcessRow default, or from
        // a first token that does not parse.
        return uid >= 0 ? Integer.toString(uid) : "-";
    }

    /**
     * An empty or non-numeric first token gives -1.
     */
    private static int firstInt(String value) {
        String[] parts = value.trim().split("\\s+");
        return parts.length == 0 ? -1 : safeInt(parts[0]);
    }

    /**
     * Parses only the first whitespace-separated token, so the "kB" unit is ignored. For example,
     * "  1234 kB" gives 1234, and any parse failure gives 0.
     */
    private static long firstLong(String value) {
        String[] parts = value.trim().split("\\s+");
        if (parts.length == 0) {
            return 0;
        }
        try {
            return Long.parseLong(parts[0]);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Any failure, including a value outside the int range, gives -1.
     */
    private static int safeInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Used to pick out the per-process directories. Names such as "self" or "meminfo" are
     * rejected.
     */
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
     * Mutable scratch holder filled by readProcess. A field keeps its default when its status line
     * is missing: uid -1, ppid 0, RSS 0 and an empty name.
     */
    private static final class ProcessRow {
        int uid = -1;
        int ppid;
        long rssKb;
        String name = "";
    }
}
