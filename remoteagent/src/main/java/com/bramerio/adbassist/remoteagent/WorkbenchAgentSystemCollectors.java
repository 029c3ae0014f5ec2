/*
 * Gathers device facts by running shell scripts on the device and parsing their tagged output, and
 * reads process data straight from /proc. Static properties such as build, model and screen are
 * read once and cached under a lock. Later device requests run only the dynamic script (battery,
 * memory, storage) and merge its values over a copy of that cache. Every script goes through
 * runCommand, which starts sh, drains stdout and stderr on two daemon threads with byte caps, and
 * polls for exit until a deadline. A timeout, interrupt, read error, oversized output or nonzero
 * exit all become an IOException.
 */
package com.bramerio.adbassist.remoteagent;

import com.bramerio.adbassist.workbench.agent.WorkbenchAgentCollectorParsers;
import com.bramerio.adbassist.workbench.agent.WorkbenchAgentWire;
import com.bramerio.adbassist.workbench.agent.WorkbenchProcCollector;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

final class WorkbenchAgentSystemCollectors {
    /**
     * Each kv call prints one line: the __KV__ marker, the key, a tab, then the value. An empty
     * getprop still prints the line with an empty value. For wm output, tail keeps only the last
     * line. The string ends with "; ", so the dynamic script can be appended directly to form one
     * valid shell command.
     */
    private static final String STATIC_DEVICE_COMMAND =
            "kv() { printf '__KV__%s\\t%s\\n' \"$1\" \"$2\"; }; "
                    + "kv manufacturer \"$(getprop ro.product.manufacturer)\"; "
                    + "kv model \"$(getprop ro.product.model)\"; "
                    + "kv brand \"$(getprop ro.product.brand)\"; "
                    + "kv device \"$(getprop ro.product.device)\"; "
                    + "kv androidVersion \"$(getprop ro.build.version.release)\"; "
                    + "kv androidSdk \"$(getprop ro.build.version.sdk)\"; "
                    + "kv buildDisplay \"$(getprop ro.build.display.id)\"; "
                    + "kv buildFingerprint \"$(getprop ro.build.fingerprint)\"; "
                    + "kv serial \"$(getprop ro.serialno)\"; "
                    + "kv screenSize \"$(wm size 2>/dev/null | tail -n 1)\"; "
                    + "kv density \"$(wm density 2>/dev/null | tail -n 1)\"; "
                    + "kv cpuAbi \"$(getprop ro.product.cpu.abi)\"; "
                    + "kv adbTcpPort \"$(getprop service.adb.tcp.port)\"; ";

    /**
     * Defines kv again so the script can also run on its own. The battery dump is captured once
     * into a variable, so the three sed extractions do not run dumpsys three times. The memory
     * keys keep only the numeric kB field. There is no trailing separator, so this script must
     * come last when concatenated.
     */
    private static final String DYNAMIC_DEVICE_COMMAND =
            "kv() { printf '__KV__%s\\t%s\\n' \"$1\" \"$2\"; }; "
                    + "battery=\"$(dumpsys battery 2>/dev/null)\"; "
                    + "kv batteryLevel \"$(printf '%s\\n' \"$battery\" "
                    + "| sed -n 's/^[[:space:]]*level:[[:space:]]*//p' | head -n 1)\"; "
                    + "kv batteryStatus \"$(printf '%s\\n' \"$battery\" "
                    + "| sed -n 's/^[[:space:]]*status:[[:space:]]*//p' | head -n 1)\"; "
                    + "kv batteryTemperature \"$(printf '%s\\n' \"$battery\" "
                    + "| sed -n 's/^[[:space:]]*temperature:[[:space:]]*//p' | head -n 1)\"; "
                    + "kv memoryTotalKb \"$(sed -n 's/^MemTotal:[[:space:]]*\\([0-9]*\\).*/\\1/p' "
                    + "/proc/meminfo | head -n 1)\"; "
                    + "kv memoryAvailableKb \"$(sed -n 's/^MemAvailable:[[:space:]]*\\([0-9]*\\).*/\\1/p' "
                    + "/proc/meminfo | head -n 1)\"; "
                    + "kv memoryFreeKb \"$(sed -n 's/^MemFree:[[:space:]]*\\([0-9]*\\).*/\\1/p' "
                    + "/proc/meminfo | head -n 1)\"; "
                    + "kv storageLine \"$(df -k /data 2>/dev/null | tail -n 1)\"; "
                    + "kv externalStorageLine \"$(df -k /sdcard 2>/dev/null | tail -n 1)\"";

    private static final long DEVICE_TIMEOUT_MS = 5_000L;
    private static final long USB_TIMEOUT_MS = 4_000L;
    private static final long POLL_INTERVAL_MS = 20L;
    /**
     * 4 * 1024 * 1024 = 4194304 bytes for stdout, while stderr gets 262144.
     */
    private static final int MAX_STDOUT_BYTES = 4 * 1024 * 1024;
    private static final int MAX_STDERR_BYTES = 256 * 1024;

    /**
     * Guards staticDeviceValues and also serializes device collection, so only one device script
     * runs at a time.
     */
    private final Object deviceLock = new Object();
    /**
     * Stays null until a static read succeeds, and holds only the static keys that were present in
     * the parsed output.
     */
    private Map<String, String> staticDeviceValues;

    WorkbenchAgentWire.ProcessSnapshot collectProcesses() throws IOException {
        return WorkbenchProcCollector.collect(new File("/proc"));
    }

    /**
     * Does nothing if the cache is already filled. If the command or parse throws, the cache stays
     * null and the next call retries.
     */
    void prewarmStaticDevice() throws IOException {
        synchronized (deviceLock) {
            if (staticDeviceValues != null) {
                return;
            }
            WorkbenchAgentWire.DeviceSnapshot snapshot =
                    WorkbenchAgentCollectorParsers.parseDevice(
                            runCommand(STATIC_DEVICE_COMMAND, DEVICE_TIMEOUT_MS));
            staticDeviceValues = staticValues(snapshot.getValues());
        }
    }

    WorkbenchAgentWire.DeviceSnapshot collectDevice() throws IOException {
        synchronized (deviceLock) {
            // The first call runs the static and dynamic scripts in one process and returns that
            // full snapshot unchanged. Only the static subset is cached from it.
            if (staticDeviceValues == null) {
                WorkbenchAgentWire.DeviceSnapshot snapshot =
                        WorkbenchAgentCollectorParsers.parseDevice(
                                runCommand(STATIC_DEVICE_COMMAND + DYNAMIC_DEVICE_COMMAND,
                                        DEVICE_TIMEOUT_MS));
                staticDeviceValues = staticValues(snapshot.getValues());
                return snapshot;
            }
            WorkbenchAgentWire.DeviceSnapshot dynamic =
                    WorkbenchAgentCollectorParsers.parseDevice(
                            runCommand(DYNAMIC_DEVICE_COMMAND, DEVICE_TIMEOUT_MS));
            // The cache is copied so it is never mutated. putAll lets a dynamic value replace a
            // static one with the same key.
            Map<String, String> merged = new LinkedHashMap<String, String>(staticDeviceValues);
            merged.putAll(dynamic.getValues());
            return new WorkbenchAgentWire.DeviceSnapshot(merged);
        }
    }

    List<WorkbenchAgentWire.UsbRecord> collectUsb() throws IOException {
        return WorkbenchAgentCollectorParsers.parseUsb(
                runCommand(USB_COMMAND, USB_TIMEOUT_MS));
    }

    /**
     * Acts as a whitelist of the keys printed by STATIC_DEVICE_COMMAND, which strips the dynamic
     * keys out of the combined first run. A key added to the static script but not here appears on
     * the first call only.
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

    private static void copy(
            Map<String, String> source,
            Map<String, String> target,
            String key
    ) {
        // Absent keys are skipped rather than stored as null.
        String value = source.get(key);
        if (value != null) {
            target.put(key, value);
        }
    }

    /**
     * Walks sysfs entries whose names contain a dash. It skips interface entries whose names
     * contain a colon, and any entry without readable idVendor and idProduct files. Each device
     * starts with a marker line, and the newline after each value comes from the sysfs file that
     * cat prints. Optional attributes are printed only when readable.
     */
    private static final String USB_COMMAND =
            "for d in /sys/bus/usb/devices/*-*; do "
                    + "[ -d \"$d\" ] || continue; "
                    + "n=$(basename \"$d\"); "
                    + "case \"$n\" in *:*) continue;; esac; "
                    + "[ -r \"$d/idVendor\" ] && [ -r \"$d/idProduct\" ] || continue; "
                    + "echo __USB_DEVICE__; "
                    + "printf 'device=%s\\n' \"$n\"; "
                    + "printf 'vendor='; cat \"$d/idVendor\"; "
                    + "printf 'product_id='; cat \"$d/idProduct\"; "
                    + "[ -r \"$d/manufacturer\" ] && { printf 'manufacturer='; cat \"$d/manufacturer\"; }; "
                    + "[ -r \"$d/product\" ] && { printf 'product='; cat \"$d/product\"; }; "
                    + "[ -r \"$d/serial\" ] && { printf 'serial='; cat \"$d/serial\"; }; "
                    + "[ -r \"$d/speed\" ] && { printf 'speed='; cat \"$d/speed\"; }; "
                    + "[ -r \"$d/bcdUSB\" ] && { printf 'bcdUSB='; cat \"$d/bcdUSB\"; }; "
                    + "[ -r \"$d/bNumInterfaces\" ] && { printf 'interfaces='; cat \"$d/bNumInterfaces\"; }; "
                    + "done";

    private static String runCommand(String command, long timeoutMs) throws IOException {
        Process process = new ProcessBuilder("/system/bin/sh", "-c", command).start();
        BoundedDrain stdout = new BoundedDrain(process.getInputStream(), MAX_STDOUT_BYTES);
        BoundedDrain stderr = new BoundedDrain(process.getErrorStream(), MAX_STDERR_BYTES);
        // Both drains start before waiting for exit, so a full pipe cannot stall the child while
        // it is being polled.
        Thread stdoutThread = stdout.start("adbassist-agent-stdout");
        Thread stderrThread = stderr.start("adbassist-agent-stderr");
        try {
            int exitCode = waitFor(process, timeoutMs);
            // Joining after exit collects the remaining buffered bytes. Each join is capped at one
            // second.
            join(stdoutThread);
            join(stderrThread);
            // Drain failures are checked before the exit code, so a read error or overflow is
            // reported even when the script exits nonzero.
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
     * exitValue throws IllegalThreadStateException while the child is still running, so the loop
     * polls every 20 ms. A 5000 ms deadline allows about 250 polls. The deadline is checked before
     * the first poll, so a zero timeout throws at once.
     */
    private static int waitFor(Process process, long timeoutMs) throws IOException {
        long deadlineNanos = System.nanoTime()
                + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        while (System.nanoTime() < deadlineNanos) {
            try {
                return process.exitValue();
            } catch (IllegalThreadStateException ignored) {
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and kills the child before reporting the interrupt.
                Thread.currentThread().interrupt();
                process.destroy();
                throw new IOException("collector interrupted", e);
            }
        }
        process.destroy();
        throw new IOException("collector timed out");
    }

    private static void join(Thread thread) throws IOException {
        try {
            // Waits at most one second. A drain thread that is still alive afterwards is treated
            // as a failure, not waited on.
            thread.join(1_000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("collector drain interrupted", e);
        }
        if (thread.isAlive()) {
            throw new IOException("collector drain timed out");
        }
    }

    /**
     * Swallows any Throwable, so cleanup in runCommand's finally cannot replace its result or an
     * exception already in flight.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Keeps reading to end of stream even past the limit, so the child never blocks on a full
     * pipe. Only the first limit bytes are kept, and any excess is recorded as overflow.
     */
    private static final class BoundedDrain implements Runnable {
        private final InputStream source;
        private final int limit;
        private final ByteArrayOutputStream output =
                new ByteArrayOutputStream();
        /**
         * These fields are volatile because the drain thread writes them and the caller reads them
         * after join.
         */
        private volatile IOException failure;
        private volatile boolean overflow;

        BoundedDrain(InputStream source, int limit) {
            this.source = source;
            this.limit = limit;
        }

        Thread start(String name) {
            Thread thread = new Thread(this, name);
            // A daemon thread, so a drain stuck on a read cannot keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
            return thread;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[8192];
            try {
                int count;
                while ((count = source.read(buffer)) != -1) {
                    // For example, with limit 4194304, 4190000 bytes held and a read of 8192,
                    // remaining is 4304. The drain writes 4304 bytes and sets overflow. A read
                    // that exactly fills the buffer does not set overflow. Once the buffer is
                    // full, remaining is 0 and later reads only set the flag.
                    int remaining = limit - output.size();
                    if (remaining > 0) {
                        output.write(buffer, 0, Math.min(remaining, count));
                    }
                    if (count > remaining) {
                        overflow = true;
                    }
                }
            } catch (IOException e) {
                // The read error ends the loop. Bytes collected so far are kept, but throwIfFailed
                // will report the failure.
                failure = e;
            }
        }

        /**
         * A read failure takes precedence over overflow.
         */
        void throwIfFailed() throws IOException {
            if (failure != null) {
                throw failure;
            }
            if (overflow) {
                throw new IOException("collector output too large");
            }
        }

        String asString() {
            // Decodes as UTF-8, and String replaces malformed byte sequences rather than throwing.
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
