/*
 * Converts raw shell output into wire objects without needing a device. parseProcesses reads
 * meminfo-style lines up to a __PROC__ marker, then a ps-style table with a header row.
 * parseDevice keeps only lines tagged __KV__ holding a tab-separated key and value. parseUsb
 * groups key=value lines into blocks, each opened by a __USB_DEVICE__ line. Null input counts as
 * empty text, malformed pieces are skipped rather than thrown, and process and USB rows are capped
 * at WorkbenchAgentWire.MAX_ROWS.
 */
package com.bramerio.adbassist.workbench.agent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Pure parsers that keep Android shell-output handling testable on the host JVM. */
public final class WorkbenchAgentCollectorParsers {
    private static final String PROCESS_MARKER = "__PROC__";
    private static final String DEVICE_PREFIX = "__KV__";
    private static final String USB_MARKER = "__USB_DEVICE__";

    private WorkbenchAgentCollectorParsers() {}

    /**
     * For example, "MemTotal:  3867000 kB" gives 3867000, the first number after the label. A
     * label with no parsable number gives -1 from safeLong.
     */
    public static WorkbenchAgentWire.ProcessSnapshot parseProcesses(String output) {
        String[] lines = safe(output).split("\\r?\\n");
        long total = 0L;
        long available = 0L;
        long free = 0L;
        int index = 0;
        while (index < lines.length) {
            String line = lines[index].trim();
            if (PROCESS_MARKER.equals(line)) {
                index++;
                break;
            }
            if (line.startsWith("MemTotal:")) {
                total = firstLong(line.substring("MemTotal:".length()));
            } else if (line.startsWith("MemAvailable:")) {
                available = firstLong(line.substring("MemAvailable:".length()));
            } else if (line.startsWith("MemFree:")) {
                free = firstLong(line.substring("MemFree:".length()));
            }
            index++;
        }
        // A missing or unparsable MemAvailable (0 or -1) falls back to MemFree, which may itself
        // be 0 or -1.
        if (available <= 0L) {
            available = free;
        }
        // Without the marker there is no process table, so only the memory figures are returned.
        if (index >= lines.length) {
            return new WorkbenchAgentWire.ProcessSnapshot(total, available, new ArrayList<>());
        }

        // The first non-empty line after the marker must be the header.
        String[] header = null;
        while (index < lines.length) {
            String line = lines[index].trim();
            if (!line.isEmpty()) {
                String[] columns = line.split("\\s+");
                // Header cells are upper-cased before comparison, so "pid" or "Pid" also match. A
                // first non-empty line without PID leaves header null and ends parsing.
                if (indexOf(columns, "PID") >= 0) {
                    header = columns;
                    index++;
                }
                break;
            }
            index++;
        }
        if (header == null) {
            return new WorkbenchAgentWire.ProcessSnapshot(total, available, new ArrayList<>());
        }

        // Alternative names are tried in the listed order. For the header "USER PID PPID VSZ RSS
        // WCHAN ADDR S NAME" this gives user 0, pid 1, parent 2, rss 4 and name 8. A missing
        // optional column stays at -1.
        int user = firstIndexOf(header, "USER", "UID");
        int pid = indexOf(header, "PID");
        int parent = indexOf(header, "PPID");
        int rss = firstIndexOf(header, "RSS", "RES");
        int name = firstIndexOf(header, "NAME", "CMD", "COMMAND", "ARGS", "CMDLINE");
        if (pid < 0 || name < 0) {
            return new WorkbenchAgentWire.ProcessSnapshot(total, available, new ArrayList<>());
        }
        // This is the largest column index any field needs. With name at 8, a row needs at least 9
        // columns; absent optional columns contribute -1 and so never raise the minimum.
        int minimumColumns = Math.max(Math.max(user, pid),
                Math.max(parent, Math.max(rss, name)));
        List<WorkbenchAgentWire.ProcessRecord> processes = new ArrayList<>();
        // Stops reading once MAX_ROWS processes are collected, even if more lines remain.
        while (index < lines.length && processes.size() < WorkbenchAgentWire.MAX_ROWS) {
            String line = lines[index].trim();
            if (!line.isEmpty()) {
                // The final CMD column keeps remaining spaces instead of splitting a path.
                String[] columns = line.split("\\s+", header.length);
                if (columns.length > minimumColumns) {
                    // An unparsable PID comes back as -1 and the row is dropped. An unparsable
                    // PPID or RSS is clamped to 0 instead of dropping the row.
                    int parsedPid = safeInt(columns[pid]);
                    int parsedParent = parent >= 0 ? safeInt(columns[parent]) : 0;
                    long rssKb = rss >= 0 ? safeLong(columns[rss]) : 0L;
                    if (parsedPid >= 0) {
                        if (parsedParent < 0) {
                            parsedParent = 0;
                        }
                        if (rssKb < 0) {
                            rssKb = 0L;
                        }
                        processes.add(new WorkbenchAgentWire.ProcessRecord(
                                user >= 0 ? columns[user] : "-", parsedPid, parsedParent,
                                rssKb, columns[name]));
                    }
                }
            }
            index++;
        }
        return new WorkbenchAgentWire.ProcessSnapshot(total, available, processes);
    }

    /**
     * For example, "__KV__screenSize\tPhysical size: 1080x2400" stores screenSize = "1080x2400".
     * Lines without a tab, or with the tab first, are skipped, and a repeated key keeps its last
     * value.
     */
    public static WorkbenchAgentWire.DeviceSnapshot parseDevice(String output) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (String rawLine : safe(output).split("\\r?\\n")) {
            if (!rawLine.startsWith(DEVICE_PREFIX)) {
                continue;
            }
            String line = rawLine.substring(DEVICE_PREFIX.length());
            int separator = line.indexOf('\t');
            if (separator <= 0) {
                continue;
            }
            String key = line.substring(0, separator).trim();
            String value = line.substring(separator + 1).trim();
            if (key.isEmpty()) {
                continue;
            }
            // Only screenSize and density are cut after their last colon; every other value is
            // kept whole after trimming.
            if (("screenSize".equals(key) || "density".equals(key)) && value.contains(":")) {
                value = value.substring(value.lastIndexOf(':') + 1).trim();
            }
            values.put(key, value);
        }
        return new WorkbenchAgentWire.DeviceSnapshot(values);
    }

    public static List<WorkbenchAgentWire.UsbRecord> parseUsb(String output) {
        List<WorkbenchAgentWire.UsbRecord> devices = new ArrayList<>();
        Map<String, String> current = null;
        String[] lines = safe(output).split("\\r?\\n");
        // The loop runs one step past the end and injects a synthetic marker, which flushes the
        // last block through addUsb. Lines before the first marker are ignored because current is
        // still null.
        for (int index = 0; index <= lines.length; index++) {
            String line = index < lines.length ? lines[index].trim() : USB_MARKER;
            if (USB_MARKER.equals(line)) {
                addUsb(current, devices);
                current = new LinkedHashMap<String, String>();
            } else if (current != null && !line.isEmpty() && line.contains("=")) {
                // The split is at the first '=', so the value part may itself contain '='.
                int separator = line.indexOf('=');
                current.put(line.substring(0, separator).trim(),
                        line.substring(separator + 1).trim());
            }
        }
        return devices;
    }

    /**
     * A block counts only when device, vendor and product_id are all non-empty; other fields
     * default to empty strings. Blocks beyond MAX_ROWS are dropped.
     */
    private static void addUsb(Map<String, String> fields,
                               List<WorkbenchAgentWire.UsbRecord> devices) {
        if (fields == null || devices.size() >= WorkbenchAgentWire.MAX_ROWS) {
            return;
        }
        String device = value(fields, "device");
        String vendor = value(fields, "vendor");
        String product = value(fields, "product_id");
        if (!device.isEmpty() && !vendor.isEmpty() && !product.isEmpty()) {
            devices.add(new WorkbenchAgentWire.UsbRecord(device, vendor, product,
                    value(fields, "manufacturer"), value(fields, "product"),
                    value(fields, "serial"), value(fields, "speed"),
                    value(fields, "bcdUSB"), value(fields, "interfaces")));
        }
    }

    /**
     * The header cell is upper-cased with Locale.US so the result does not depend on the default
     * locale; expected names must therefore already be upper-case.
     */
    private static int indexOf(String[] values, String expected) {
        for (int index = 0; index < values.length; index++) {
            if (expected.equals(values[index].toUpperCase(Locale.US))) {
                return index;
            }
        }
        return -1;
    }

    private static int firstIndexOf(String[] values, String... expected) {
        for (String item : expected) {
            int index = indexOf(values, item);
            if (index >= 0) {
                return index;
            }
        }
        return -1;
    }

    /**
     * An empty or blank input splits into one empty string, so the result is -1, not 0.
     */
    private static long firstLong(String value) {
        String[] parts = value.trim().split("\\s+");
        return parts.length > 0 ? safeLong(parts[0]) : 0L;
    }

    /**
     * Any failure maps to -1, so a literal "-1" in the input cannot be told apart from unparsable
     * text; callers treat negatives as invalid.
     */
    private static int safeInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Throwable ignored) {
            return -1;
        }
    }

    private static long safeLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Throwable ignored) {
            return -1L;
        }
    }

    private static String value(Map<String, String> values, String key) {
        String value = values.get(key);
        return value != null ? value : "";
    }

    private static String safe(String value) {
        return value != null ? value : "";
    }
}
