package com.bramerio.adbassist.standin.fastboot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for an Android device in fastboot mode (the bootloader's USB protocol), not a real
 * device. The host writes one command per OUT transfer and reads one response frame per IN
 * transfer: INFO lines, then OKAY, FAIL or DATA. Its state lives in a folder:
 *
 * <pre>
 * vars                      getvar values, name=value (product, serialno, unlocked, current-slot,
 *                           slot-count, max-download-size, ...)
 * partitions/&lt;name&gt;.img   one file a partition; slotted ones as &lt;name&gt;_a.img and &lt;name&gt;_b.img
 * downloaded                the last downloaded buffer
 * log                       one line a command
 * </pre>
 *
 * flash accepts raw images and Android sparse images (RAW, FILL, DONT_CARE, CRC32 chunks); DONT_CARE
 * ranges of the partition stay as they were, so several sparse fragments build one partition.
 */
public final class FastbootStandIn implements StandInUsb.Endpoints {
    private static final int SPARSE_MAGIC = 0xED26FF3A;
    private static final String[] DEFAULT_VARS = {
            "product=standin", "serialno=FBSTANDIN01", "version-bootloader=standin-1.0", "secure=yes",
            "unlocked=yes", "slot-count=2", "current-slot=a", "max-download-size=0x10000000",
            "is-userspace=no"};
    private static final String[] DEFAULT_PARTITIONS = {
            "boot_a", "boot_b", "init_boot_a", "init_boot_b", "vendor_boot_a", "vendor_boot_b",
            "dtbo_a", "dtbo_b", "vbmeta_a", "vbmeta_b", "super", "userdata", "metadata", "misc"};

    private final File dir;
    private final File partitions;
    private final Map<String, String> vars = new LinkedHashMap<>();
    private final Deque<byte[]> replies = new ArrayDeque<>();
    private byte[] staged;
    private ByteArrayOutputStream receiving;
    private long expected;
    private byte[] sending;
    private int sent;

    /** Opens the device kept in {@code dir}; a new folder gets the default vars and partitions. */
    public FastbootStandIn(File dir) throws IOException {
        this.dir = dir;
        this.partitions = new File(dir, "partitions");
        File varsFile = new File(dir, "vars");
        if (!varsFile.exists()) {
            partitions.mkdirs();
            Files.write(varsFile.toPath(), Arrays.asList(DEFAULT_VARS));
            for (String name : DEFAULT_PARTITIONS) {
                new File(partitions, name + ".img").createNewFile();
            }
        }
        for (String line : Files.readAllLines(varsFile.toPath())) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                vars.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
    }

    public File getDir() {
        return dir;
    }

    /** The file that holds a partition. */
    public File partition(String name) {
        return new File(partitions, name + ".img");
    }

    /** Sets a getvar value, e.g. max-download-size, and keeps it in {@code vars}. */
    public synchronized void setVar(String name, String value) throws IOException {
        vars.put(name, value);
        StringBuilder out = new StringBuilder();
        vars.forEach((k, v) -> out.append(k).append('=').append(v).append('\n'));
        Files.write(new File(dir, "vars").toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public synchronized int out(byte[] buffer, int offset, int length, int timeoutMillis) {
        if (receiving != null) {
            receiving.write(buffer, offset, (int) Math.min(length, expected - receiving.size()));
            if (receiving.size() == expected) {
                staged = receiving.toByteArray();
                receiving = null;
                try {
                    Files.write(new File(dir, "downloaded").toPath(), staged);
                } catch (IOException e) {
                    fail(e.getMessage());
                    return length;
                }
                okay("");
            }
            return length;
        }
        String command = new String(buffer, offset, length, StandardCharsets.US_ASCII);
        log(command);
        if (length > 64) {
            fail("command too long");
            return length;
        }
        try {
            handle(command);
        } catch (IOException | RuntimeException e) {
            fail(String.valueOf(e.getMessage()));
        }
        return length;
    }

    @Override
    public synchronized int in(byte[] buffer, int offset, int length, int timeoutMillis) {
        byte[] frame = replies.poll();
        if (frame == null && sending != null) {
            int count = Math.min(length, sending.length - sent);
            System.arraycopy(sending, sent, buffer, offset, count);
            sent += count;
            if (sent == sending.length) {
                sending = null;
                okay("");
            }
            return count;
        }
        // Nothing to send: the host waits until its timeout.
        if (frame == null || frame.length > length) {
            return -1;
        }
        System.arraycopy(frame, 0, buffer, offset, frame.length);
        return frame.length;
    }

    private void handle(String command) throws IOException {
        String name = command.contains(":") ? command.substring(0, command.indexOf(':')) : command;
        String arg = command.substring(name.length()).replaceFirst("^:", "");
        switch (name) {
            case "getvar":
                getvar(arg);
                break;
            case "download": {
                long size = Long.parseLong(arg.isEmpty() ? "0" : arg, 16);
                if (size <= 0 || size > parseSize(vars.get("max-download-size"))) {
                    fail("data too large");
                    break;
                }
                expected = size;
                receiving = new ByteArrayOutputStream((int) size);
                replies.add(frame("DATA" + String.format(Locale.US, "%08x", size)));
                break;
            }
            case "flash":
                requireUnlocked();
                if (staged == null) {
                    throw new IOException("no image downloaded");
                }
                writeImage(existing(arg), staged);
                okay("");
                break;
            case "erase":
            case "format": {
                requireUnlocked();
                File file = existing(arg);
                Files.write(file.toPath(), new byte[(int) file.length()]);
                okay("");
                break;
            }
            case "fetch": {
                requireUnlocked();
                byte[] data = Files.readAllBytes(existing(arg).toPath());
                if (data.length == 0) {
                    throw new IOException("partition is empty");
                }
                replies.add(frame("DATA" + String.format(Locale.US, "%08x", data.length)));
                sending = data;
                sent = 0;
                break;
            }
            case "boot":
                if (staged == null) {
                    throw new IOException("no image downloaded");
                }
                okay("");
                break;
            case "set_active":
                if (!"2".equals(vars.get("slot-count")) || !(arg.equals("a") || arg.equals("b"))) {
                    throw new IOException("invalid slot");
                }
                setVar("current-slot", arg);
                okay("");
                break;
            case "continue":
            case "reboot":
            case "reboot-bootloader":
            case "reboot-fastboot":
            case "reboot-recovery":
                okay("");
                break;
            default:
                if (command.startsWith("flashing ")) {
                    flashing(command.substring(9).trim());
                } else if (command.equals("oem device-info")) {
                    info("Device unlocked: " + "yes".equals(vars.get("unlocked")));
                    info("Current slot: " + vars.getOrDefault("current-slot", ""));
                    okay("");
                } else {
                    fail("unknown command");
                }
        }
    }

    private void getvar(String name) {
        if (name.equals("all")) {
            vars.forEach((k, v) -> info(k + ":" + v));
            File[] files = partitions.listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    info("partition-size:" + file.getName().replace(".img", "") + ":0x"
                            + Long.toHexString(file.length()));
                }
            }
            okay("");
        } else if (name.startsWith("has-slot:")) {
            String p = name.substring(9);
            if (partition(p + "_a").exists()) {
                okay("yes");
            } else if (partition(p).exists()) {
                okay("no");
            } else {
                fail("no such partition");
            }
        } else if (name.startsWith("partition-size:") && partition(name.substring(15)).exists()) {
            okay("0x" + Long.toHexString(partition(name.substring(15)).length()));
        } else if (vars.containsKey(name)) {
            okay(vars.get(name));
        } else {
            fail("GetVar Variable Not found");
        }
    }

    private void flashing(String what) throws IOException {
        switch (what) {
            case "unlock":
            case "unlock_critical":
                setVar("unlocked", "yes");
                break;
            case "lock":
            case "lock_critical":
                setVar("unlocked", "no");
                break;
            case "get_unlock_ability":
                info("get_unlock_ability: 1");
                break;
            default:
                fail("unknown command");
                return;
        }
        okay("");
    }

    private void requireUnlocked() throws IOException {
        if (!"yes".equals(vars.get("unlocked"))) {
            throw new IOException("not allowed in locked state");
        }
    }

    /** A partition named without its slot goes to the current slot, as a bootloader does. */
    private File existing(String name) throws IOException {
        File file = partition(name);
        if (!file.exists()) {
            file = partition(name + "_" + vars.getOrDefault("current-slot", ""));
        }
        if (name.isEmpty() || name.contains("/") || !file.exists()) {
            throw new IOException("partition does not exist");
        }
        return file;
    }

    private static void writeImage(File file, byte[] image) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(image).order(ByteOrder.LITTLE_ENDIAN);
        if (image.length < 28 || in.getInt(0) != SPARSE_MAGIC) {
            Files.write(file.toPath(), image);
            return;
        }
        if (in.getShort(4) != 1) {
            throw new IOException("unsupported sparse version");
        }
        int fileHeader = in.getShort(8) & 0xffff;
        int chunkHeader = in.getShort(10) & 0xffff;
        long blockSize = in.getInt(12) & 0xffffffffL;
        long totalBlocks = in.getInt(16) & 0xffffffffL;
        long chunks = in.getInt(20) & 0xffffffffL;
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(totalBlocks * blockSize);
            int pos = fileHeader;
            long block = 0;
            for (long i = 0; i < chunks; i++) {
                if (pos + chunkHeader > image.length) {
                    throw new IOException("truncated sparse image");
                }
                int type = in.getShort(pos) & 0xffff;
                long blocks = in.getInt(pos + 4) & 0xffffffffL;
                long total = in.getInt(pos + 8) & 0xffffffffL;
                int data = pos + chunkHeader;
                long dataLength = total - chunkHeader;
                if (data + dataLength > image.length || block + blocks > totalBlocks) {
                    throw new IOException("sparse chunk out of range");
                }
                switch (type) {
                    case 0xCAC1:
                        if (dataLength != blocks * blockSize) {
                            throw new IOException("bad raw chunk");
                        }
                        out.seek(block * blockSize);
                        out.write(image, data, (int) dataLength);
                        break;
                    case 0xCAC2: {
                        byte[] fill = new byte[(int) (blocks * blockSize)];
                        for (int k = 0; k < fill.length; k++) {
                            fill[k] = image[data + k % 4];
                        }
                        out.seek(block * blockSize);
                        out.write(fill);
                        break;
                    }
                    case 0xCAC3:
                    case 0xCAC4:
                        break;
                    default:
                        throw new IOException("bad sparse chunk type");
                }
                block += blocks;
                pos += (int) total;
            }
            if (block != totalBlocks) {
                throw new IOException("sparse image size mismatch");
            }
        }
    }

    private static long parseSize(String value) {
        if (value == null) {
            return 0;
        }
        String v = value.trim().toLowerCase(Locale.US);
        return v.startsWith("0x") ? Long.parseLong(v.substring(2), 16) : Long.parseLong(v);
    }

    private void log(String command) {
        try {
            Files.write(new File(dir, "log").toPath(), List.of(command), StandardCharsets.UTF_8,
                    java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        } catch (IOException ignored) {
            // The log is for the reader only.
        }
    }

    private void info(String text) {
        replies.add(frame("INFO" + text));
    }

    private void okay(String text) {
        replies.add(frame("OKAY" + text));
    }

    private void fail(String text) {
        replies.add(frame("FAIL" + text));
    }

    private static byte[] frame(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        return bytes.length > 64 ? Arrays.copyOf(bytes, 64) : bytes;
    }
}
