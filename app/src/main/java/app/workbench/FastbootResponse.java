/*
 * Defines immutable value types for a length-prefixed binary format and the static codec that
 * reads and writes them. Each decoder wraps a byte array with newDataInput and reads fields in a
 * fixed order with readString, readRowCount and readByteArray. It builds records whose
 * constructors turn null strings into empty ones, then calls assertNoTrailingBytes, so a payload
 * must be consumed exactly. Encoders run a StreamWriter through encodeWith, which buffers output
 * in memory and rejects results over the payload cap. readFrame and writeFrame put a fixed header
 * in front of a payload on a stream, and many helpers let IOExceptions escape undeclared through
 * rethrowUnchecked.
 */
package app.workbench;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance state; every member shown is static or a nested type.
 */
public abstract class FastbootResponse {
    /**
     * One row of a Snapshot, filled by decodeSnapshot in constructor-parameter order; its strings
     * are never null and content is a private copy.
     */
    public static final class FileRecord {
        public final boolean archived;
        public final byte[] content;
        public final String checksum;
        public final long createdAt;
        public final long size;
        public final int priority;
        public final long modifiedAt;
        public final String name;
        public final String owner;
        public final String mimeType;
        public final boolean readOnly;
        public final boolean hidden;

        public FileRecord(String name, String owner, String checksum, boolean archived, String mimeType, long size, int priority, long createdAt, long modifiedAt, boolean readOnly, boolean hidden, byte[] content) {
            this.name = FastbootResponse.safeString(name);
            this.owner = FastbootResponse.safeString(owner);
            this.checksum = FastbootResponse.safeString(checksum);
            this.archived = archived;
            this.mimeType = FastbootResponse.safeString(mimeType);
            this.size = size;
            this.priority = priority;
            this.createdAt = createdAt;
            this.modifiedAt = modifiedAt;
            this.readOnly = readOnly;
            this.hidden = hidden;
            // Cloning keeps later changes to the caller's array out of the record; null becomes a
            // zero-length array.
            this.content = content != null ? (byte[]) content.clone() : new byte[0];
        }

        /**
         * Returns the checksum field.
         */
        public final String getApkPath() {
            return this.checksum;
        }

        public final byte[] getIconBytes() {
            // Returns a fresh copy on each call, so callers cannot alter the stored bytes.
            return (byte[]) this.content.clone();
        }

        public final String getOwner() {
            return this.owner;
        }

        public final String getPackageName() {
            return this.name;
        }

        public final boolean isReadOnly() {
            return this.readOnly;
        }

        public final boolean isHidden() {
            return this.hidden;
        }

        public final boolean isArchived() {
            return this.archived;
        }
    }

    public static final class PropertyMap {
        public final Map<String, String> properties;

        public PropertyMap(Map<String, String> properties) {
            // Copying into a LinkedHashMap keeps the source's iteration order, which
            // encodePropertyMap writes in. The read-only wrapper means the map cannot change after
            // construction.
            this.properties = Collections.unmodifiableMap(new LinkedHashMap(properties));
        }

        /**
         * Static accessor used by encodePropertyMap; returns the same read-only map as getValues.
         */
        public static Map<String, String> propertiesOf(PropertyMap propertyMap) {
            return propertyMap.properties;
        }

        public final Map<String, String> getValues() {
            return this.properties;
        }
    }

    /**
     * One entry of an Index; decodeIndex reads path, offset, length, modified and label in that
     * order, matching these parameters.
     */
    public static final class IndexEntry {
        public final String label;
        public final int length;
        public final long modified;
        public final int offset;
        public final String path;

        public IndexEntry(String path, int offset, int length, long modified, String label) {
            this.path = FastbootResponse.safeString(path);
            this.offset = offset;
            this.length = length;
            this.modified = modified;
            this.label = FastbootResponse.safeString(label);
        }

        public final String getName() {
            return this.label;
        }

        public final int getOffset() {
            return this.offset;
        }

        public final int getLength() {
            return this.length;
        }

        public final long getModified() {
            return this.modified;
        }

        /**
         * Returns the path field.
         */
        public final String getUser() {
            return this.path;
        }
    }

    /**
     * Header fields plus payload of one frame, as produced by readFrame and consumed by
     * writeFrame.
     */
    public static final class ProtocolFrame {
        public final byte flags;
        public final int version;
        public final byte[] payload;
        public final byte type;

        public ProtocolFrame(int version, byte type, byte flags, byte[] payload) {
            this.version = version;
            this.type = type;
            this.flags = flags;
            // Copies the payload in; null becomes a zero-length array, so the field is never null.
            this.payload = payload != null ? (byte[]) payload.clone() : new byte[0];
        }

        public int getVersion() {
            return this.version;
        }

        public byte getType() {
            return this.type;
        }

        public byte getFlags() {
            return this.flags;
        }

        public byte[] getPayload() {
            return (byte[]) this.payload.clone();
        }

        /**
         * Returns the internal array without copying, which lets writeFrame skip a second copy;
         * callers must treat it as read-only.
         */
        public static byte[] payloadOf(ProtocolFrame frame) {
            return frame.payload;
        }

        public static byte flagsOf(ProtocolFrame frame) {
            return frame.flags;
        }

        public static byte typeOf(ProtocolFrame frame) {
            return frame.type;
        }

        public static int versionOf(ProtocolFrame frame) {
            return frame.version;
        }
    }

    /**
     * Nine-string record; decodeMetadataRecords reads the strings in this constructor's parameter
     * order, title first and notes last.
     */
    public static final class MetadataRecord {
        public final String author;
        public final String category;
        public final String location;
        public final String notes;
        public final String publisher;
        public final String slug;
        public final String summary;
        public final String title;
        public final String version;

        public MetadataRecord(String title, String author, String summary, String category, String location, String publisher, String slug, String version, String notes) {
            this.title = FastbootResponse.safeString(title);
            this.author = FastbootResponse.safeString(author);
            this.summary = FastbootResponse.safeString(summary);
            this.category = FastbootResponse.safeString(category);
            this.location = FastbootResponse.safeString(location);
            this.publisher = FastbootResponse.safeString(publisher);
            this.slug = FastbootResponse.safeString(slug);
            this.version = FastbootResponse.safeString(version);
            this.notes = FastbootResponse.safeString(notes);
        }

        public final String getTitle() {
            return this.title;
        }

        public final String getCategory() {
            return this.category;
        }

        public final String getLocation() {
            return this.location;
        }

        public final String getSummary() {
            return this.summary;
        }

        public final String getSlug() {
            return this.slug;
        }

        public final String getAuthor() {
            return this.author;
        }
    }

    public static final class Index {
        public final long generation;
        public final List<IndexEntry> entries;
        public final long timestamp;

        public Index(long generation, long timestamp, List<IndexEntry> entries) {
            this.generation = generation;
            this.timestamp = timestamp;
            // Stored as a read-only copy, so the caller's list can change afterwards without
            // affecting the index.
            this.entries = immutableCopy(entries);
        }

        public final long getTimestamp() {
            return this.timestamp;
        }

        public final long getGeneration() {
            return this.generation;
        }

        public final List<IndexEntry> getProcesses() {
            return this.entries;
        }
    }

    public static final class Snapshot {
        public final String name;
        public final List<FileRecord> rows;

        public Snapshot(String name, List<FileRecord> rows) {
            this.name = FastbootResponse.safeString(name);
            this.rows = FastbootResponse.immutableCopy(rows);
        }

        public final List<FileRecord> getApps() {
            return this.rows;
        }

        public final String getRevision() {
            return this.name;
        }
    }

    /**
     * Callback for encodeWith that writes a whole payload body; any IOException it throws surfaces
     * unchecked from encodeWith.
     */
    public interface StreamWriter {
        void write(DataOutputStream out) throws IOException;
    }

    public static final String safeString(String str) {
        return nullToEmpty(str);
    }

    public static final <T> List<T> immutableCopy(List<T> list) {
        return toImmutableList(list);
    }

    /**
     * Delegates to checkAndWriteString; a null string is written with length 0.
     */
    public static final void writeString(DataOutputStream dataOutputStream, String str) throws IOException {
        checkAndWriteString(dataOutputStream, str);
    }

    /**
     * Delegates to checkAndWriteRowCount, which accepts 0 to 2000.
     */
    public static final void writeRowCount(DataOutputStream dataOutputStream, int rowCount) throws IOException {
        checkAndWriteRowCount(dataOutputStream, rowCount);
    }

    /**
     * Payload layout is the snapshot name string, a row count, then each row's fields; any
     * malformed input ends in an unchecked exception, not a partial result.
     */
    public static final Snapshot decodeSnapshot(byte[] payload) {
        try {
            DataInputStream stream = newDataInput(payload);
            String readString = readString(stream);
            int readRowCount = readRowCount(stream);
            // readRowCount has already bounded the count to 2000, so the initial capacity cannot
            // grow past that whatever the payload claims.
            ArrayList arrayList = new ArrayList(readRowCount);
            for (int i = 0; i < readRowCount; i++) {
                // Java evaluates arguments left to right, so the stream is read in parameter
                // order. Each row takes at least 51 bytes: 31 fixed bytes for the three booleans,
                // the int and three longs, plus four-byte prefixes for four strings and the
                // content array.
                arrayList.add(new FileRecord(readString(stream), readString(stream), readString(stream), stream.readBoolean(), readString(stream), stream.readLong(), stream.readInt(), stream.readLong(), stream.readLong(), stream.readBoolean(), stream.readBoolean(), readByteArray(stream)));
            }
            // Rejects bytes after the last row, so a count lower than the data present fails
            // instead of silently dropping rows.
            assertNoTrailingBytes(stream);
            return new Snapshot(readString, arrayList);
        } catch (Throwable thrown) {
            // Rethrows any failure, such as EOFException when the payload ends mid-row, unchanged
            // but undeclared.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Payload is a row count then alternating key and value strings; the helpers it calls already
     * rethrow IOExceptions unchecked.
     */
    public static final PropertyMap decodePropertyMap(byte[] payload) {
        DataInputStream dataInput = newDataInput(payload);
        int readRowCount = readRowCount(dataInput);
        LinkedHashMap linkedHashMap = new LinkedHashMap(readRowCount);
        for (int i = 0; i < readRowCount; i++) {
            // A repeated key keeps its first position but takes the last value. For example, count
            // 2 with pairs (a,1) and (a,2) yields {a=2}, one entry fewer than the count.
            linkedHashMap.put(readString(dataInput), readString(dataInput));
        }
        assertNoTrailingBytes(dataInput);
        return new PropertyMap(linkedHashMap);
    }

    /**
     * Payload is generation and timestamp longs, a row count, then per entry a path string, offset
     * and length ints, a modified long and a label string; an empty index is 20 bytes (8+8+4).
     */
    public static final Index decodeIndex(byte[] payload) {
        try {
            DataInputStream dataInput = newDataInput(payload);
            long generation = dataInput.readLong();
            long timestamp = dataInput.readLong();
            int readRowCount = readRowCount(dataInput);
            ArrayList arrayList = new ArrayList(readRowCount);
            for (int i = 0; i < readRowCount; i++) {
                // Arguments are evaluated left to right, so this order must match the field order
                // in the payload.
                arrayList.add(new IndexEntry(readString(dataInput), dataInput.readInt(), dataInput.readInt(), dataInput.readLong(), readString(dataInput)));
            }
            assertNoTrailingBytes(dataInput);
            return new Index(generation, timestamp, arrayList);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Payload is a row count followed by that many strings; the returned list is read-only.
     */
    public static final List<String> decodeStringList(byte[] payload) {
        DataInputStream dataInput = newDataInput(payload);
        int readRowCount = readRowCount(dataInput);
        ArrayList arrayList = new ArrayList(readRowCount);
        for (int i = 0; i < readRowCount; i++) {
            arrayList.add(readString(dataInput));
        }
        assertNoTrailingBytes(dataInput);
        return Collections.unmodifiableList(arrayList);
    }

    /**
     * Each record consumes nine consecutive strings, at least 36 bytes of length prefixes.
     */
    public static final List<MetadataRecord> decodeMetadataRecords(byte[] payload) {
        DataInputStream dataInput = newDataInput(payload);
        int readRowCount = readRowCount(dataInput);
        ArrayList arrayList = new ArrayList(readRowCount);
        for (int i = 0; i < readRowCount; i++) {
            arrayList.add(new MetadataRecord(readString(dataInput), readString(dataInput), readString(dataInput), readString(dataInput), readString(dataInput), readString(dataInput), readString(dataInput), readString(dataInput), readString(dataInput)));
        }
        assertNoTrailingBytes(dataInput);
        return Collections.unmodifiableList(arrayList);
    }

    /**
     * Writes the layout decodePropertyMap reads, in the map's iteration order. More than 2000
     * entries makes writeRowCount throw, and encodeWith rethrows that unchecked.
     */
    public static final byte[] encodePropertyMap(final PropertyMap propertyMap) {
        return encodeWith(new StreamWriter() {
            @Override
            public void write(DataOutputStream dataOutputStream) throws IOException {
                writeRowCount(dataOutputStream, PropertyMap.propertiesOf(propertyMap).size());
                for (Map.Entry<String, String> entry : PropertyMap.propertiesOf(propertyMap).entrySet()) {
                    writeString(dataOutputStream, entry.getKey());
                    writeString(dataOutputStream, entry.getValue());
                }
            }
        });
    }

    /**
     * Runs the writer against an in-memory buffer and returns the bytes; any exception from the
     * writer or the size check is rethrown unchecked.
     */
    public static final byte[] encodeWith(StreamWriter writeTo) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            writeTo.write(out);
            out.flush();
            byte[] bytes = buffer.toByteArray();
            // The cap of 33,554,432 bytes is inclusive and equals the one newDataInput enforces,
            // so any result returned here passes that check.
            if (bytes.length <= 33554432) {
                return bytes;
            }
            throw new IOException("payload too large");
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Writes the layout decodeStringList reads; null elements are written with length 0, and more
     * than 2000 elements fails with an unchecked IOException.
     */
    public static final byte[] encodeStringList(final List<String> list) {
        return encodeWith(new StreamWriter() {
            @Override
            public void write(DataOutputStream dataOutputStream) throws IOException {
                writeRowCount(dataOutputStream, list.size());
                for (String str : list) {
                    writeString(dataOutputStream, str);
                }
            }
        });
    }

    /**
     * Null and empty inputs both return the shared empty list; otherwise the elements are copied,
     * so later changes to the argument do not show through.
     */
    public static final <T> List<T> toImmutableList(List<T> list) {
        if (list != null && !list.isEmpty()) {
            return Collections.unmodifiableList(new ArrayList<T>(list));
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Rejects null or any array over 33,554,432 bytes. The stream reads the caller's array
     * directly, so the array must not change while decoding.
     */
    public static final DataInputStream newDataInput(byte[] bytes) {
        try {
            if (bytes == null || bytes.length > 33554432) {
                throw new IOException("invalid payload");
            }
            return new DataInputStream(new ByteArrayInputStream(bytes));
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Reads a four-byte signed length, then that many bytes; a negative length or one above
     * 33,554,432 fails before any allocation, and readFully throws EOFException if fewer bytes
     * remain.
     */
    public static final byte[] readByteArray(DataInputStream dataInputStream) throws IOException {
        int readInt = dataInputStream.readInt();
        if ((0 <= readInt) && readInt <= 33554432) {
            byte[] bytes = new byte[readInt];
            dataInputStream.readFully(bytes);
            return bytes;
        }
        throw new IOException("invalid byte array length");
    }

    /**
     * Accepts 0 to 2000 inclusive. A prefix of 2001 or -1 throws before the caller sizes any
     * collection from it.
     */
    public static final int readRowCount(DataInputStream dataInputStream) {
        try {
            int readInt = dataInputStream.readInt();
            if ((0 <= readInt) && readInt <= 2000) {
                return readInt;
            }
            throw new IOException("invalid row count");
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Frame header: magic, protocol version, frame version, type, flags, payload length.
    public static final ProtocolFrame readFrame(InputStream inputStream) throws IOException {
        // The header is 16 bytes (4+2+4+1+1+4), so a 10-byte payload takes 26 bytes; exactly one
        // frame is consumed and later bytes stay in inputStream.
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        int readInt = dataInputStream.readInt();
        // A stream in another format is rejected after its first four bytes.
        if (readInt != 1094801218) {
            throw new IOException("invalid protocol magic");
        }
        // Only protocol version 1 is accepted; the int read next is the frame's own version and is
        // passed on without validation.
        if (dataInputStream.readShort() != 1) {
            throw new IOException("unsupported protocol version");
        }
        int version = dataInputStream.readInt();
        byte readByte = dataInputStream.readByte();
        byte readByte2 = dataInputStream.readByte();
        int length = dataInputStream.readInt();
        // Length is checked before allocation; readFully then throws EOFException if the stream
        // ends early.
        if ((0 <= length) && length <= 33554432) {
            byte[] bytes = new byte[length];
            dataInputStream.readFully(bytes);
            return new ProtocolFrame(version, readByte, readByte2, bytes);
        }
        throw new IOException("invalid payload length");
    }

    /**
     * Reads a four-byte length from 0 to 1,048,576, then decodes that many bytes as UTF-8, with
     * malformed sequences replaced. For example, a prefix of 6 followed by the bytes of "héllo"
     * yields that five-character string.
     */
    public static final String readString(DataInputStream dataInputStream) {
        try {
            int readInt = dataInputStream.readInt();
            if (!((0 <= readInt) && readInt <= 1048576)) {
                throw new IOException("invalid string length");
            }
            byte[] bytes = new byte[readInt];
            dataInputStream.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Succeeds only at end of stream; one more byte of any value fails the decode.
     */
    public static final void assertNoTrailingBytes(DataInputStream dataInputStream) {
        try {
            if (dataInputStream.read() != -1) {
                throw new IOException("trailing payload bytes");
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public static final String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * Same 0-to-2000 range as readRowCount, checked before writing, so an invalid count leaves the
     * stream untouched.
     */
    public static final void checkAndWriteRowCount(DataOutputStream dataOutputStream, int rowCount) throws IOException {
        if ((0 <= rowCount) && rowCount <= 2000) {
            dataOutputStream.writeInt(rowCount);
        } else {
            throw new IOException("invalid row count");
        }
    }

    public static final void writeFrame(OutputStream outputStream, ProtocolFrame protocolFrame) throws IOException {
        byte[] bytes = ProtocolFrame.payloadOf(protocolFrame);
        // The size check comes before any write, so an oversized frame sends nothing.
        if (bytes.length > 33554432) {
            throw new IOException("payload too large");
        }
        // Header and payload go through a buffer that the final flush pushes to outputStream; the
        // caller's stream is flushed but not closed.
        DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(outputStream));
        dataOutputStream.writeInt(1094801218);
        dataOutputStream.writeShort(1);
        dataOutputStream.writeInt(ProtocolFrame.versionOf(protocolFrame));
        dataOutputStream.writeByte(ProtocolFrame.typeOf(protocolFrame));
        dataOutputStream.writeByte(ProtocolFrame.flagsOf(protocolFrame));
        dataOutputStream.writeInt(bytes.length);
        dataOutputStream.write(bytes);
        dataOutputStream.flush();
    }

    /**
     * Length is measured in UTF-8 bytes, not characters. "é" counts as 2, so 600,000 of them
     * (1,200,000 bytes) are rejected although fewer than 1,048,576 characters.
     */
    public static final void checkAndWriteString(DataOutputStream dataOutputStream, String str) throws IOException {
        String safe = nullToEmpty(str);
        Charset charset = StandardCharsets.UTF_8;
        byte[] array = safe.getBytes(charset);
        if (array.length > 1048576) {
            throw new IOException("string too large");
        }
        dataOutputStream.writeInt(array.length);
        dataOutputStream.write(array);
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown unchanged; the
        // RuntimeException return type lets callers write throw rethrowUnchecked(...) to end a
        // code path.
        throw (T) thrown;
    }
}
