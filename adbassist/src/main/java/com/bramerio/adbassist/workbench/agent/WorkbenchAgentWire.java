/*
 * Defines a binary request/response framing protocol and the payload codecs for app, process,
 * device, USB and string-list snapshots. Every frame has a 16-byte big-endian header followed by
 * the payload: magic (4), version (2), request id (4), type (1), flags (1) and payload length (4).
 * Each encoder runs a PayloadWriter against an in-memory DataOutputStream, and encodePayload then
 * applies the payload size limit. Each decoder wraps the payload with payloadInput, reads fields
 * in exactly the order the matching encoder wrote them, and finishes with requireFullyConsumed.
 * Counts, strings and byte arrays carry a 4-byte length prefix that is checked against MAX_ROWS,
 * MAX_STRING_BYTES or MAX_PAYLOAD_BYTES on both write and read.
 */
package com.bramerio.adbassist.workbench.agent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WorkbenchAgentWire {
    /**
     * Shifting the character codes packs them big-endian, so the first four bytes of every frame
     * are the ASCII codes of A, A, W and B; readFrame rejects any stream that starts differently.
     */
    public static final int MAGIC = 'A' << 24 | 'A' << 16 | 'W' << 8 | 'B';
    /**
     * readFrame rejects any frame whose version short differs from this value, so both ends must
     * change it together.
     */
    public static final short VERSION = 1;
    /**
     * The limit is 32 MiB (33,554,432 bytes). It applies to a whole frame payload, to a single
     * byte array inside a payload, and to the payload buffers passed to the decoders.
     */
    public static final int MAX_PAYLOAD_BYTES = 32 * 1024 * 1024;
    /**
     * Every list or map payload stores its element count as an int, and both writeCount and
     * readCount reject values outside 0..2000. WorkbenchProcCollector also stops adding processes
     * at this count.
     */
    public static final int MAX_ROWS = 2000;

    /**
     * Values for the frame's type byte. readFrame does not check the type against these and
     * returns whatever byte arrived.
     */
    public static final byte HELLO = 1;
    public static final byte CAPABILITIES = 2;
    public static final byte DEVICE_SNAPSHOT = 3;
    public static final byte USB_SNAPSHOT = 4;
    public static final byte APP_SNAPSHOT = 5;
    public static final byte PROCESS_SNAPSHOT = 6;
    public static final byte INVALIDATE_APPS = 7;
    public static final byte PING = 8;
    public static final byte PONG = 9;
    public static final byte STOP = 10;
    public static final byte ERROR = 11;

    /**
     * Values for the frame's flags byte. Like the type, the flags byte is written and read without
     * being checked against these constants.
     */
    public static final byte FLAG_NONE = 0;
    public static final byte FLAG_NOT_MODIFIED = 1;

    /**
     * The limit is counted in UTF-8 bytes, not characters, and is 1 MiB (1,048,576 bytes).
     */
    public static final int MAX_STRING_BYTES = 1024 * 1024;

    /**
     * A single protocol message. The request id, type and flags are carried verbatim, and the
     * payload is opaque bytes that one of the decode methods interprets.
     */
    public static final class Frame {
        private final int requestId;
        private final byte type;
        private final byte flags;
        private final byte[] payload;

        public Frame(int requestId, byte type, byte flags, byte[] payload) {
            this.requestId = requestId;
            this.type = type;
            this.flags = flags;
            // A null payload becomes an empty array, so writeFrame always sends a length of 0
            // rather than failing. The clone keeps later changes to the caller's array out of the
            // frame.
            this.payload = payload != null ? payload.clone() : new byte[0];
        }

        public int getRequestId() {
            return requestId;
        }

        public byte getType() {
            return type;
        }

        public byte getFlags() {
            return flags;
        }

        /**
         * Each call returns a fresh copy. writeFrame reads the private field directly and so
         * avoids this copy.
         */
        public byte[] getPayload() {
            return payload.clone();
        }
    }

    /**
     * One installed package as sent in an APP_SNAPSHOT payload. Null strings are stored as empty
     * strings and a null icon as an empty array, so encoding never has to handle null.
     */
    public static final class AppRecord {
        private final String packageName;
        private final String label;
        private final String apkPath;
        private final boolean systemApp;
        private final String versionName;
        private final long versionCode;
        private final int uid;
        private final long firstInstallTime;
        private final long lastUpdateTime;
        private final boolean enabled;
        private final boolean suspended;
        private final byte[] iconBytes;

        public AppRecord(
                String packageName,
                String label,
                String apkPath,
                boolean systemApp,
                String versionName,
                long versionCode,
                int uid,
                long firstInstallTime,
                long lastUpdateTime,
                boolean enabled,
                boolean suspended,
                byte[] iconBytes) {
            this.packageName = safeString(packageName);
            this.label = safeString(label);
            this.apkPath = safeString(apkPath);
            this.systemApp = systemApp;
            this.versionName = safeString(versionName);
            this.versionCode = versionCode;
            this.uid = uid;
            this.firstInstallTime = firstInstallTime;
            this.lastUpdateTime = lastUpdateTime;
            this.enabled = enabled;
            this.suspended = suspended;
            // The icon array is copied both on the way in and in getIconBytes, so no caller can
            // change the stored bytes.
            this.iconBytes = iconBytes != null ? iconBytes.clone() : new byte[0];
        }

        public String getPackageName() {
            return packageName;
        }

        public String getLabel() {
            return label;
        }

        public String getApkPath() {
            return apkPath;
        }

        public boolean isSystemApp() {
            return systemApp;
        }

        public String getVersionName() {
            return versionName;
        }

        public long getVersionCode() {
            return versionCode;
        }

        public int getUid() {
            return uid;
        }

        public long getFirstInstallTime() {
            return firstInstallTime;
        }

        public long getLastUpdateTime() {
            return lastUpdateTime;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isSuspended() {
            return suspended;
        }

        public byte[] getIconBytes() {
            return iconBytes.clone();
        }
    }

    /**
     * The revision string is sent ahead of the app list in the same payload.
     */
    public static final class AppSnapshot {
        private final String revision;
        private final List<AppRecord> apps;

        public AppSnapshot(String revision, List<AppRecord> apps) {
            this.revision = safeString(revision);
            // A null or empty list becomes the shared empty list. Any other list is copied, so
            // later changes to the caller's list do not reach the snapshot.
            this.apps = immutableCopy(apps);
        }

        public String getRevision() {
            return revision;
        }

        public List<AppRecord> getApps() {
            return apps;
        }
    }

    public static final class ProcessRecord {
        private final String user;
        private final int pid;
        private final int ppid;
        private final long rssKb;
        private final String name;

        public ProcessRecord(String user, int pid, int ppid, long rssKb, String name) {
            this.user = safeString(user);
            this.pid = pid;
            this.ppid = ppid;
            this.rssKb = rssKb;
            this.name = safeString(name);
        }

        public String getUser() {
            return user;
        }

        public int getPid() {
            return pid;
        }

        public int getPpid() {
            return ppid;
        }

        public long getRssKb() {
            return rssKb;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Memory totals and the process list travel in one payload. The two totals are written first,
     * as two longs, before the row count.
     */
    public static final class ProcessSnapshot {
        private final long memoryTotalKb;
        private final long memoryAvailableKb;
        private final List<ProcessRecord> processes;

        public ProcessSnapshot(
                long memoryTotalKb,
                long memoryAvailableKb,
                List<ProcessRecord> processes) {
            this.memoryTotalKb = memoryTotalKb;
            this.memoryAvailableKb = memoryAvailableKb;
            this.processes = immutableCopy(processes);
        }

        public long getMemoryTotalKb() {
            return memoryTotalKb;
        }

        public long getMemoryAvailableKb() {
            return memoryAvailableKb;
        }

        public List<ProcessRecord> getProcesses() {
            return processes;
        }
    }

    /**
     * Ordered key/value pairs. The LinkedHashMap copy keeps the caller's iteration order, and the
     * encoder writes the entries in that order.
     */
    public static final class DeviceSnapshot {
        private final Map<String, String> values;

        public DeviceSnapshot(Map<String, String> values) {
            // The stored map is an unmodifiable copy, so getValues callers cannot change the
            // snapshot. A null key or value is encoded as an empty string by writeString.
            this.values = Collections.unmodifiableMap(new LinkedHashMap<String, String>(values));
        }

        public Map<String, String> getValues() {
            return values;
        }
    }

    public static final class UsbRecord {
        private final String device;
        private final String vendorId;
        private final String productId;
        private final String manufacturer;
        private final String product;
        private final String serial;
        private final String speed;
        private final String usbVersion;
        private final String interfaces;

        public UsbRecord(
                String device,
                String vendorId,
                String productId,
                String manufacturer,
                String product,
                String serial,
                String speed,
                String usbVersion,
                String interfaces) {
            this.device = safeString(device);
            this.vendorId = safeString(vendorId);
            this.productId = safeString(productId);
            this.manufacturer = safeString(manufacturer);
            this.product = safeString(product);
            this.serial = safeString(serial);
            this.speed = safeString(speed);
            this.usbVersion = safeString(usbVersion);
            this.interfaces = safeString(interfaces);
        }

        public String getDevice() {
            return device;
        }

        public String getVendorId() {
            return vendorId;
        }

        public String getProductId() {
            return productId;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public String getProduct() {
            return product;
        }

        public String getSerial() {
            return serial;
        }

        public String getSpeed() {
            return speed;
        }

        public String getUsbVersion() {
            return usbVersion;
        }

        public String getInterfaces() {
            return interfaces;
        }
    }

    private WorkbenchAgentWire() {
    }

    /**
     * Validates the payload size before writing any header byte, so an oversized frame throws
     * without leaving partial output on the stream. An empty payload produces a 16-byte frame.
     */
    public static void writeFrame(OutputStream output, Frame frame) throws IOException {
        byte[] payload = frame.payload;
        if (payload.length > MAX_PAYLOAD_BYTES) {
            throw new IOException("payload too large");
        }
        // The buffer merges the header and payload into few writes on the underlying stream.
        // Because this wrapper is never closed, the flush at the end is what actually pushes the
        // bytes out.
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(output));
        data.writeInt(MAGIC);
        data.writeShort(VERSION);
        data.writeInt(frame.requestId);
        data.writeByte(frame.type);
        data.writeByte(frame.flags);
        data.writeInt(payload.length);
        data.write(payload);
        // Without this flush the frame could stay in the local buffer and be lost when the wrapper
        // is discarded. The underlying stream is flushed too, but it is not closed.
        data.flush();
    }

    /**
     * Reads exactly one frame. The magic and version are checked first, so a foreign or misaligned
     * stream fails on its first four or six bytes. readInt and readFully throw an EOFException if
     * the stream ends mid-frame.
     */
    public static Frame readFrame(InputStream input) throws IOException {
        // Unbuffered so that bytes of a following frame stay in the source stream.
        DataInputStream data = new DataInputStream(input);
        if (data.readInt() != MAGIC) {
            throw new IOException("invalid protocol magic");
        }
        if (data.readShort() != VERSION) {
            throw new IOException("unsupported protocol version");
        }
        int requestId = data.readInt();
        byte type = data.readByte();
        byte flags = data.readByte();
        int length = data.readInt();
        // The length is checked before the array is allocated, so a corrupt or negative length
        // cannot trigger an allocation beyond 32 MiB.
        if (length < 0 || length > MAX_PAYLOAD_BYTES) {
            throw new IOException("invalid payload length");
        }
        byte[] payload = new byte[length];
        data.readFully(payload);
        return new Frame(requestId, type, flags, payload);
    }

    /**
     * The write order here is the wire format, and decodeAppSnapshot must read the fields in the
     * same sequence. Booleans take one byte each, longs eight and ints four, and strings and the
     * icon carry an int length prefix.
     */
    public static byte[] encodeAppSnapshot(final AppSnapshot snapshot) throws IOException {
        return encodePayload(new PayloadWriter() {
            @Override
            public void write(DataOutputStream data) throws IOException {
                writeString(data, snapshot.revision);
                writeCount(data, snapshot.apps.size());
                for (AppRecord app : snapshot.apps) {
                    writeString(data, app.packageName);
                    writeString(data, app.label);
                    writeString(data, app.apkPath);
                    data.writeBoolean(app.systemApp);
                    writeString(data, app.versionName);
                    data.writeLong(app.versionCode);
                    data.writeInt(app.uid);
                    data.writeLong(app.firstInstallTime);
                    data.writeLong(app.lastUpdateTime);
                    data.writeBoolean(app.enabled);
                    data.writeBoolean(app.suspended);
                    writeBytes(data, app.iconBytes);
                }
            }
        });
    }

    /**
     * Java evaluates constructor arguments left to right, so the argument order below is the exact
     * read order. Moving an argument would shift every field that follows it.
     */
    public static AppSnapshot decodeAppSnapshot(byte[] payload) throws IOException {
        DataInputStream data = payloadInput(payload);
        String revision = readString(data);
        int count = readCount(data);
        // The count is at most MAX_ROWS, so this initial capacity is bounded even for a corrupt
        // payload.
        List<AppRecord> apps = new ArrayList<AppRecord>(count);
        for (int index = 0; index < count; index++) {
            apps.add(new AppRecord(
                    readString(data),
                    readString(data),
                    readString(data),
                    data.readBoolean(),
                    readString(data),
                    data.readLong(),
                    data.readInt(),
                    data.readLong(),
                    data.readLong(),
                    data.readBoolean(),
                    data.readBoolean(),
                    readBytes(data)));
        }
        // Any byte left after the last record means the sender used a different layout, so the
        // whole payload is rejected rather than partly accepted.
        requireFullyConsumed(data);
        return new AppSnapshot(revision, apps);
    }

    /**
     * The wire layout is the total memory long, the available memory long, the count, and then
     * each record as user, pid, ppid, RSS and name.
     */
    public static byte[] encodeProcessSnapshot(final ProcessSnapshot snapshot) throws IOException {
        return encodePayload(new PayloadWriter() {
            @Override
            public void write(DataOutputStream data) throws IOException {
                data.writeLong(snapshot.memoryTotalKb);
                data.writeLong(snapshot.memoryAvailableKb);
                writeCount(data, snapshot.processes.size());
                for (ProcessRecord process : snapshot.processes) {
                    writeString(data, process.user);
                    data.writeInt(process.pid);
                    data.writeInt(process.ppid);
                    data.writeLong(process.rssKb);
                    writeString(data, process.name);
                }
            }
        });
    }

    /**
     * The two memory longs are read before the count, mirroring encodeProcessSnapshot. Each
     * record's arguments are read left to right in wire order.
     */
    public static ProcessSnapshot decodeProcessSnapshot(byte[] payload) throws IOException {
        DataInputStream data = payloadInput(payload);
        long totalKb = data.readLong();
        long availableKb = data.readLong();
        int count = readCount(data);
        List<ProcessRecord> processes = new ArrayList<ProcessRecord>(count);
        for (int index = 0; index < count; index++) {
            processes.add(new ProcessRecord(
                    readString(data),
                    data.readInt(),
                    data.readInt(),
                    data.readLong(),
                    readString(data)));
        }
        requireFullyConsumed(data);
        return new ProcessSnapshot(totalKb, availableKb, processes);
    }

    /**
     * Writes the count, then each entry as a key string followed by a value string, in the
     * snapshot's map order.
     */
    public static byte[] encodeDeviceSnapshot(final DeviceSnapshot snapshot) throws IOException {
        return encodePayload(new PayloadWriter() {
            @Override
            public void write(DataOutputStream data) throws IOException {
                writeCount(data, snapshot.values.size());
                for (Map.Entry<String, String> entry : snapshot.values.entrySet()) {
                    writeString(data, entry.getKey());
                    writeString(data, entry.getValue());
                }
            }
        });
    }

    public static DeviceSnapshot decodeDeviceSnapshot(byte[] payload) throws IOException {
        DataInputStream data = payloadInput(payload);
        int count = readCount(data);
        Map<String, String> values = new LinkedHashMap<String, String>(count);
        for (int index = 0; index < count; index++) {
            // The key is read before the value because arguments are evaluated left to right. If a
            // key repeats, the later value replaces the earlier one but keeps the first position,
            // so the map can hold fewer entries than the count.
            values.put(readString(data), readString(data));
        }
        requireFullyConsumed(data);
        return new DeviceSnapshot(values);
    }

    /**
     * Takes the list directly rather than a snapshot object, and writes nine strings per device in
     * field order.
     */
    public static byte[] encodeUsbSnapshot(final List<UsbRecord> devices) throws IOException {
        return encodePayload(new PayloadWriter() {
            @Override
            public void write(DataOutputStream data) throws IOException {
                writeCount(data, devices.size());
                for (UsbRecord device : devices) {
                    writeString(data, device.device);
                    writeString(data, device.vendorId);
                    writeString(data, device.productId);
                    writeString(data, device.manufacturer);
                    writeString(data, device.product);
                    writeString(data, device.serial);
                    writeString(data, device.speed);
                    writeString(data, device.usbVersion);
                    writeString(data, device.interfaces);
                }
            }
        });
    }

    /**
     * Reads nine strings per record in the same order encodeUsbSnapshot wrote them, and returns an
     * unmodifiable list.
     */
    public static List<UsbRecord> decodeUsbSnapshot(byte[] payload) throws IOException {
        DataInputStream data = payloadInput(payload);
        int count = readCount(data);
        List<UsbRecord> devices = new ArrayList<UsbRecord>(count);
        for (int index = 0; index < count; index++) {
            devices.add(new UsbRecord(
                    readString(data),
                    readString(data),
                    readString(data),
                    readString(data),
                    readString(data),
                    readString(data),
                    readString(data),
                    readString(data),
                    readString(data)));
        }
        requireFullyConsumed(data);
        return Collections.unmodifiableList(devices);
    }

    /**
     * Each null element is written as an empty string, so after decoding a null and an empty
     * string look the same.
     */
    public static byte[] encodeStrings(final List<String> values) throws IOException {
        return encodePayload(new PayloadWriter() {
            @Override
            public void write(DataOutputStream data) throws IOException {
                writeCount(data, values.size());
                for (String value : values) {
                    writeString(data, value);
                }
            }
        });
    }

    public static List<String> decodeStrings(byte[] payload) throws IOException {
        DataInputStream data = payloadInput(payload);
        int count = readCount(data);
        List<String> values = new ArrayList<String>(count);
        for (int index = 0; index < count; index++) {
            values.add(readString(data));
        }
        requireFullyConsumed(data);
        return Collections.unmodifiableList(values);
    }

    /**
     * The whole payload is built in memory before the size check. For example, a payload of
     * 33,554,433 bytes throws here and the caller receives nothing.
     */
    private static byte[] encodePayload(PayloadWriter writer) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(buffer);
        writer.write(data);
        data.flush();
        byte[] payload = buffer.toByteArray();
        if (payload.length > MAX_PAYLOAD_BYTES) {
            throw new IOException("payload too large");
        }
        return payload;
    }

    /**
     * Rejects a null payload and one over the frame limit, before any field is read.
     */
    private static DataInputStream payloadInput(byte[] payload) throws IOException {
        if (payload == null || payload.length > MAX_PAYLOAD_BYTES) {
            throw new IOException("invalid payload");
        }
        return new DataInputStream(new ByteArrayInputStream(payload));
    }

    /**
     * Checked on the sending side, so a list of 2001 rows fails at encode time rather than at the
     * receiver.
     */
    private static void writeCount(DataOutputStream data, int count) throws IOException {
        if (count < 0 || count > MAX_ROWS) {
            throw new IOException("invalid row count");
        }
        data.writeInt(count);
    }

    private static int readCount(DataInputStream data) throws IOException {
        int count = data.readInt();
        if (count < 0 || count > MAX_ROWS) {
            throw new IOException("invalid row count");
        }
        return count;
    }

    /**
     * Uses a 4-byte length instead of writeUTF's 2-byte prefix, so strings longer than 65,535
     * bytes are allowed. Null and empty strings both encode as a length of 0.
     */
    private static void writeString(DataOutputStream data, String value) throws IOException {
        byte[] bytes = safeString(value).getBytes(StandardCharsets.UTF_8);
        // The limit applies to the encoded bytes. For example, 600,000 two-byte characters make
        // 1,200,000 bytes, which is over 1,048,576, so the call throws.
        if (bytes.length > MAX_STRING_BYTES) {
            throw new IOException("string too large");
        }
        data.writeInt(bytes.length);
        data.write(bytes);
    }

    /**
     * The declared length is validated before the allocation, and readFully throws if the payload
     * ends before that many bytes arrive.
     */
    private static String readString(DataInputStream data) throws IOException {
        int length = data.readInt();
        if (length < 0 || length > MAX_STRING_BYTES) {
            throw new IOException("invalid string length");
        }
        byte[] bytes = new byte[length];
        data.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * A null array is written as a zero-length array. An array this large still fails in
     * encodePayload, because the surrounding fields push the payload past the same limit.
     */
    private static void writeBytes(DataOutputStream data, byte[] value) throws IOException {
        byte[] bytes = value != null ? value : new byte[0];
        if (bytes.length > MAX_PAYLOAD_BYTES) {
            throw new IOException("byte array too large");
        }
        data.writeInt(bytes.length);
        data.write(bytes);
    }

    /**
     * Mirrors writeBytes. The length is bounded before the array is allocated.
     */
    private static byte[] readBytes(DataInputStream data) throws IOException {
        int length = data.readInt();
        if (length < 0 || length > MAX_PAYLOAD_BYTES) {
            throw new IOException("invalid byte array length");
        }
        byte[] bytes = new byte[length];
        data.readFully(bytes);
        return bytes;
    }

    /**
     * After the last expected field, read() must report end of stream (-1). Any other value means
     * there are extra bytes.
     */
    private static void requireFullyConsumed(DataInputStream data) throws IOException {
        if (data.read() != -1) {
            throw new IOException("trailing payload bytes");
        }
    }

    private static String safeString(String value) {
        return value != null ? value : "";
    }

    /**
     * Returns the shared empty list for null or empty input. Otherwise it returns an unmodifiable
     * copy that is independent of the caller's list.
     */
    private static <T> List<T> immutableCopy(List<T> values) {
        if (values == null || values.isEmpty()) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(new ArrayList<T>(values));
    }

    /**
     * Callback that lets each encode method supply only its field order while encodePayload owns
     * the buffer and the size check.
     */
    private interface PayloadWriter {
        void write(DataOutputStream data) throws IOException;
    }
}
