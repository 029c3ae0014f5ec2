/*
 * Collects process, device and USB snapshots on an Android device by reading /proc and running
 * shell scripts through /system/bin/sh. Device collection caches the static properties (build,
 * model, screen and the like) under a lock after the first successful run. Later calls then run
 * only the dynamic script, merge its values over the cache and add CPU usage and temperature.
 * Every shell call goes through runCommand, which drains both output streams on daemon threads
 * with byte caps and polls for exit until a timeout. It raises IOException on a nonzero exit, a
 * timeout, overflow or a read failure, and WorkbenchAgentCollectorParsers turns the script output
 * into wire records.
 */
package com.bramerio.adbassist.remoteagent;

import com.bramerio.adbassist.workbench.agent.WorkbenchAgentCollectorParsers;
import com.bramerio.adbassist.workbench.agent.WorkbenchAgentWire;
import com.bramerio.adbassist.workbench.agent.WorkbenchProcCollector;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WorkbenchAgentSystemCollectors {
    private static final long USB_TIMEOUT_MS = 4000L;
    private static final long DEVICE_TIMEOUT_MS = 5000L;
    /**
     * Output beyond these caps is not returned: runCommand fails with "collector output too large"
     * instead of handing back a truncated result.
     */
    private static final int MAX_STDOUT_BYTES = 4 * 1024 * 1024;
    private static final int MAX_STDERR_BYTES = 256 * 1024;
    private static final long POLL_INTERVAL_MS = 20L;
    /**
     * The value and the CPU or SOC name must sit on the same line of the dump, because "." does
     * not match newlines here; group 1 captures the number, such as 45 or 45.5.
     */
    private static final Pattern CPU_TEMPERATURE_PATTERN = Pattern.compile(
            "mValue=([0-9]+(?:\\.[0-9]+)?).*mName=(CPU|SOC)",
            Pattern.CASE_INSENSITIVE
    );
    /**
     * Each kv call prints one line of the form __KV__key<TAB>value; an unset property yields an
     * empty value. These keys are exactly the ones staticValues keeps. For wm output, only the
     * last line is kept.
     */
    private static final String STATIC_DEVICE_COMMAND =
            "kv() { printf '__KV__%s\\t%s\\n' \"$1\" \"$2\"; }; " +
            "kv manufacturer \"$(getprop ro.product.manufacturer)\"; " +
            "kv model \"$(getprop ro.product.model)\"; " +
            "kv brand \"$(getprop ro.product.brand)\"; " +
            "kv device \"$(getprop ro.product.device)\"; " +
            "kv androidVersion \"$(getprop ro.build.version.release)\"; " +
            "kv androidSdk \"$(getprop ro.build.version.sdk)\"; " +
            "kv buildDisplay \"$(getprop ro.build.display.id)\"; " +
            "kv buildFingerprint \"$(getprop ro.build.fingerprint)\"; " +
            "kv serial \"$(getprop ro.serialno)\"; " +
            "kv screenSize \"$(wm size 2>/dev/null | tail -n 1)\"; " +
            "kv density \"$(wm density 2>/dev/null | tail -n 1)\"; " +
            "kv cpuAbi \"$(getprop ro.product.cpu.abi)\"; " +
            "kv adbTcpPort \"$(getprop service.adb.tcp.port)\"; ";
    /**
     * The battery dump is captured once and sed takes the first level, status and temperature
     * lines from it. The meminfo keys keep only the leading digits (kB), and the df lines are
     * passed through raw. It has no trailing separator because collectDevice appends it after
     * STATIC_DEVICE_COMMAND, which ends in "; ".
     */
    private static final String DYNAMIC_DEVICE_COMMAND =
            "kv() { printf '__KV__%s\\t%s\\n' \"$1\" \"$2\"; }; " +
            "battery=\"$(dumpsys battery 2>/dev/null)\"; " +
            "kv batteryLevel \"$(printf '%s\\n' \"$battery\" | sed -n 's/^[[:space:]]*level:[[:space:]]*//p' | head -n 1)\"; " +
            "kv batteryStatus \"$(printf '%s\\n' \"$battery\" | sed -n 's/^[[:space:]]*status:[[:space:]]*//p' | head -n 1)\"; " +
            "kv batteryTemperature \"$(printf '%s\\n' \"$battery\" | sed -n 's/^[[:space:]]*temperature:[[:space:]]*//p' | head -n 1)\"; " +
            "kv memoryTotalKb \"$(sed -n 's/^MemTotal:[[:space:]]*\\([0-9]*\\).*/\\1/p' /proc/meminfo | head -n 1)\"; " +
            "kv memoryAvailableKb \"$(sed -n 's/^MemAvailable:[[:space:]]*\\([0-9]*\\).*/\\1/p' /proc/meminfo | head -n 1)\"; " +
            "kv memoryFreeKb \"$(sed -n 's/^MemFree:[[:space:]]*\\([0-9]*\\).*/\\1/p' /proc/meminfo | head -n 1)\"; " +
            "kv storageLine \"$(df -k /data 2>/dev/null | tail -n 1)\"; " +
            "kv externalStorageLine \"$(df -k /sdcard 2>/dev/null | tail -n 1)\"";
    /**
     * Walks sysfs USB entries whose names contain a dash and skips interface entries (names with a
     * colon). Entries without readable idVendor and idProduct are also skipped. Each device starts
     * with a __USB_DEVICE__ marker followed by key=value lines, and optional attributes appear
     * only when readable.
     */
    private static final String USB_COMMAND =
            "for d in /sys/bus/usb/devices/*-*; do [ -d \"$d\" ] || continue; "
                    + "n=$(basename \"$d\"); case \"$n\" in *:*) continue;; esac; "
                    + "[ -r \"$d/idVendor\" ] && [ -r \"$d/idProduct\" ] || continue; "
                    + "echo __USB_DEVICE__; printf 'device=%s\\n' \"$n\"; "
                    + "printf 'vendor='; cat \"$d/idVendor\"; printf 'product_id='; cat \"$d/idProduct\"; "
                    + "[ -r \"$d/manufacturer\" ] && { printf 'manufacturer='; cat \"$d/manufacturer\"; }; "
                    + "[ -r \"$d/product\" ] && { printf 'product='; cat \"$d/product\"; }; "
                    + "[ -r \"$d/serial\" ] && { printf 'serial='; cat \"$d/serial\"; }; "
                    + "[ -r \"$d/speed\" ] && { printf 'speed='; cat \"$d/speed\"; }; "
                    + "[ -r \"$d/bcdUSB\" ] && { printf 'bcdUSB='; cat \"$d/bcdUSB\"; }; "
                    + "[ -r \"$d/bNumInterfaces\" ] && { printf 'interfaces='; cat \"$d/bNumInterfaces\"; }; "
                    + "done";
    /**
     * Guards staticDeviceValues and serializes whole device collections, including the CPU
     * sampling.
     */
    private final Object deviceLock = new Object();
    /**
     * Null until a static run succeeds. It then holds only the keys kept by staticValues.
     */
    private Map<String, String> staticDeviceValues;

    WorkbenchAgentWire.ProcessSnapshot collectProcesses() throws IOException {
        return WorkbenchProcCollector.collect(new File("/proc"));
    }

    /**
     * No-op once the cache is filled. If the command throws, the cache stays null, so the next
     * prewarm or collectDevice retries the static script.
     */
    void prewarmStaticDevice() throws IOException {
        synchronized (deviceLock) {
            if (staticDeviceValues != null) {
                return;
            }
            WorkbenchAgentWire.DeviceSnapshot staticDevice = WorkbenchAgentCollectorParsers.parseDevice(
                    runCommand(STATIC_DEVICE_COMMAND, DEVICE_TIMEOUT_MS)
            );
            staticDeviceValues = staticValues(staticDevice.getValues());
        }
    }

    /**
     * The first call runs the static and dynamic scripts in one shell, caches the static subset
     * and returns every value. Later calls run only the dynamic script.
     */
    WorkbenchAgentWire.DeviceSnapshot collectDevice() throws IOException {
        synchronized (deviceLock) {
            if (staticDeviceValues == null) {
                WorkbenchAgentWire.DeviceSnapshot snapshot = WorkbenchAgentCollectorParsers.parseDevice(
                        runCommand(STATIC_DEVICE_COMMAND + DYNAMIC_DEVICE_COMMAND, DEVICE_TIMEOUT_MS)
                );
                Map<String, String> values = new LinkedHashMap<String, String>(snapshot.getValues());
                augmentCpuMetrics(values);
                staticDeviceValues = staticValues(values);
                return new WorkbenchAgentWire.DeviceSnapshot(values);
            }
            WorkbenchAgentWire.DeviceSnapshot dynamicDevice = WorkbenchAgentCollectorParsers.parseDevice(
                    runCommand(DYNAMIC_DEVICE_COMMAND, DEVICE_TIMEOUT_MS)
            );
            // The dynamic values are put after the cached copy, so they win on any shared key. The
            // cache itself is never modified.
            Map<String, String> values = new LinkedHashMap<String, String>(staticDeviceValues);
            values.putAll(dynamicDevice.getValues());
            augmentCpuMetrics(values);
            return new WorkbenchAgentWire.DeviceSnapshot(values);
        }
    }

    /**
     * Adds a key only when its reading succeeded; a failed reading leaves that key unset.
     */
    private static void augmentCpuMetrics(Map<String, String> values) {
        String usage = readCpuUsagePercent();
        if (usage != null) {
            values.put("cpuUsagePercent", usage);
        }
        String temperature = readCpuTemperatureC();
        if (temperature != null) {
            values.put("cpuTemperatureC", temperature);
        }
    }

    /**
     * Samples /proc/stat twice, 200 ms apart, and returns the busy share of the elapsed jiffies as
     * a whole percent. For example, a total delta of 400 and an idle delta of 300 give
     * (400-300)*100/400 = 25.
     */
    private static String readCpuUsagePercent() {
        try {
            long[] first = readCpuTimes();
            Thread.sleep(200L);
            long[] second = readCpuTimes();
            if (first == null || second == null) {
                return null;
            }
            long total = second[0] - first[0];
            long idle = second[1] - first[1];
            // A zero or negative delta, for example when the counters did not advance, yields null
            // rather than a division by zero.
            if (total <= 0) {
                return null;
            }
            long usage = Math.max(0L, total - idle) * 100L / total;
            return String.valueOf(Math.max(0L, Math.min(100L, usage)));
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag so callers can still see it, then reports the reading as
            // unavailable.
            Thread.currentThread().interrupt();
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    // Returns {total, idle} jiffies from the aggregate "cpu" line; idle includes iowait.
    private static long[] readCpuTimes() {
        // Sums every numeric field after the "cpu" label. Field 4 is idle and field 5, when
        // present, is iowait. A non-numeric field makes parseLong throw, and the method returns
        // null.
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"));
            try {
                String line = reader.readLine();
                if (line == null || !line.startsWith("cpu ")) {
                    return null;
                }
                String[] parts = line.trim().split("\\s+");
                if (parts.length < 5) {
                    return null;
                }
                long total = 0L;
                for (int index = 1; index < parts.length; index += 1) {
                    total += Long.parseLong(parts[index]);
                }
                long idle = Long.parseLong(parts[4]);
                if (parts.length > 5) {
                    idle += Long.parseLong(parts[5]);
                }
                return new long[]{total, idle};
            } finally {
                reader.close();
            }
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Runs the thermal dump with a 1.5 s timeout and keeps the last matching entry. It formats
     * that entry with three decimals in the US locale, so "45.5" becomes "45.500". Any failure, or
     * no match, gives null.
     */
    private static String readCpuTemperatureC() {
        try {
            String value = runCommand("dumpsys thermalservice 2>/dev/null", 1500L);
            Matcher matcher = CPU_TEMPERATURE_PATTERN.matcher(value);
            String current = null;
            while (matcher.find()) {
                current = matcher.group(1);
            }
            if (current != null) {
                double celsius = Double.parseDouble(current);
                return String.format(Locale.US, "%.3f", Double.valueOf(celsius));
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    List<WorkbenchAgentWire.UsbRecord> collectUsb() throws IOException {
        return WorkbenchAgentCollectorParsers.parseUsb(runCommand(USB_COMMAND, USB_TIMEOUT_MS));
    }

    /**
     * Keeps only the 13 static keys, in a fixed order. A key missing from the source is left out
     * rather than stored as null.
     */
    private static Map<String, String> staticValues(Map<String, String> values) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        copy(values, result, "manufacturer");
        copy(values, result, "model");
        copy(values, result, "brand");
        copy(values, result, "device");
        copy(values, result, "androidVersion");
        copy(values, result, "androidSdk");
        copy(values, result, "buildDisplay");
        copy(values, result, "buildFingerprint");
        copy(values, result, "serial");
        copy(values, result, "screenSize");
        copy(values, result, "density");
        copy(values, result, "cpuAbi");
        copy(values, result, "adbTcpPort");
        return result;
    }

    private static void copy(Map<String, String> source, Map<String, String> target, String key) {
        String value = source.get(key);
        if (value != null) {
            target.put(key, value);
        }
    }

    private static String runCommand(String command, long timeoutMs) throws IOException {
        // The shell gets the whole script as a single -c argument, so the shell itself handles
        // quoting and $(…) substitutions.
        Process process = new ProcessBuilder("/system/bin/sh", "-c", command).start();
        BoundedDrain stdout = new BoundedDrain(process.getInputStream(), MAX_STDOUT_BYTES);
        BoundedDrain stderr = new BoundedDrain(process.getErrorStream(), MAX_STDERR_BYTES);
        // Both drains start before waiting so that the child cannot block on a full pipe while
        // waitFor polls.
        Thread stdoutThread = stdout.start("adbassist-agent-stdout");
        Thread stderrThread = stderr.start("adbassist-agent-stderr");
        try {
            int exitCode = waitFor(process, timeoutMs);
            join(stdoutThread);
            join(stderrThread);
            // Drain failures are checked before the exit code, so overflow or a read error is
            // reported even when the script also exited nonzero.
            stdout.throwIfFailed();
            stderr.throwIfFailed();
            if (exitCode != 0) {
                throw new IOException("collector exited with " + exitCode);
            }
            return stdout.asString();
        } finally {
            closeQuietly(process.getInputStream());
            closeQuietly(process.getErrorStream());
            closeQuietly(process.getOutputStream());
            process.destroy();
        }
    }

    /**
     * Polls exitValue every POLL_INTERVAL_MS until the deadline; exitValue throws
     * IllegalThreadStateException while the process is still running. A 4000 ms timeout allows
     * about 200 polls. A timeout of 0 skips the loop and times out at once.
     */
    private static int waitFor(Process process, long timeoutMs) throws IOException {
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        while (System.nanoTime() < deadline) {
            try {
                return process.exitValue();
            } catch (IllegalThreadStateException ignored) {
                try {
                    Thread.sleep(POLL_INTERVAL_MS);
                } catch (InterruptedException error) {
                    Thread.currentThread().interrupt();
                    process.destroy();
                    throw new IOException("collector interrupted", error);
                }
            }
        }
        // The process is destroyed before throwing so that it does not outlive the failed
        // collection.
        process.destroy();
        throw new IOException("collector timed out");
    }

    /**
     * Waits at most one second for the drain to reach end of stream after the process exits; a
     * drain still running counts as a failure.
     */
    private static void join(Thread thread) throws IOException {
        try {
            thread.join(1000L);
        } catch (InterruptedException error) {
            Thread.currentThread().interrupt();
            throw new IOException("collector drain interrupted", error);
        }
        if (thread.isAlive()) {
            throw new IOException("collector drain timed out");
        }
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reads a stream to its end, buffering at most limit bytes in memory. It keeps reading past
     * the limit and discards the excess, so the child is never blocked. The caller reads the
     * volatile results only after joining the thread.
     */
    private static final class BoundedDrain implements Runnable {
        private final InputStream source;
        private final int limit;
        private final ByteArrayOutputStream output;
        private volatile IOException failure;
        private volatile boolean overflow;

        BoundedDrain(InputStream source, int limit) {
            this.source = source;
            this.limit = limit;
            this.output = new ByteArrayOutputStream();
        }

        Thread start(String name) {
            Thread thread = new Thread(this, name);
            // Daemon, so a read stuck on a stream never keeps the JVM alive.
            thread.setDaemon(true);
            thread.start();
            return thread;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[8192];
            try {
                while (true) {
                    int count = source.read(buffer);
                    if (count == -1) {
                        return;
                    }
                    // Example: with limit 10, 8 bytes buffered and a read of 5, remaining is 2.
                    // Two bytes are written and overflow is set, because 5 > 2. A read that
                    // exactly fills the limit does not set overflow.
                    int remaining = limit - output.size();
                    if (remaining > 0) {
                        output.write(buffer, 0, Math.min(remaining, count));
                    }
                    if (count > remaining) {
                        overflow = true;
                    }
                }
            } catch (IOException error) {
                failure = error;
            }
        }

        void throwIfFailed() throws IOException {
            if (failure != null) {
                throw failure;
            }
            if (overflow) {
                throw new IOException("collector output too large");
            }
        }

        /**
         * Decodes the buffered bytes as UTF-8. runCommand only calls this after throwIfFailed, so
         * the text is never a truncated capture.
         */
        String asString() {
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
