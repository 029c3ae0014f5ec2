/*
 * Turns an image stream into a series of SparseFragment objects, each a complete sparse image no
 * larger than maxDataSize bytes, and passes them one at a time to the emit callback. streamImage
 * peeks at the first four bytes to choose between re-slicing an existing sparse image, whose file
 * and chunk headers writeSparseImage parses, and wrapping a plain image as RAW data in
 * writeRawImage. Both paths build fragments with rawChunk or fillChunk, which join freshly written
 * headers with a payload that reads straight from the shared input, so emit must read each
 * fragment to its end before returning.
 */
package app.fastboot;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;

/**
 * Android sparse 镜像按块流式分解，不把整个镜像读入内存。
 */
public final class SparseImage {
    /**
     * Stateless singleton; all state lives in method locals and the stream wrappers.
     */
    public static final SparseImage INSTANCE = new SparseImage();

    /** 按下载上限把镜像拆成若干 Sparse 片段逐个交给 emit；非 Sparse 镜像按 4096 字节块作为 RAW 数据发送。 */
    public void streamImage(InputStream inputStream, long size, long maxDataSize, Function1 consumer) throws IOException {
        Intrinsics.checkNotNullParameter(inputStream, "input");
        Intrinsics.checkNotNullParameter(consumer, "emit");

        // The counter sits under the pushback buffer, so the four magic bytes are counted once
        // even though they are unread and read again, keeping count equal to bytes taken from the
        // source.
        CountingInputStream counting = new CountingInputStream(inputStream);
        PushbackInputStream stream = new PushbackInputStream(counting, 4);

        byte[] magic = new byte[4];

        // Input shorter than four bytes gives a short count here and goes down the raw path.
        int magicLength = readUpTo(stream, magic);

        // Pushing the bytes back lets either path read from the first byte, so readFileHeader sees
        // the magic again.
        if (magicLength > 0) stream.unread(magic, 0, magicLength);

        // The magic is read little-endian and compared with the same constant that readFileHeader
        // checks and fileHeader writes.
        if (magicLength == 4 && readLeInt(magic) == -316211398) {
            writeSparseImage(stream, counting, size, maxDataSize, consumer);
        } else {
            writeRawImage(stream, size, maxDataSize, consumer);
        }
    }

    public void writeRawImage(InputStream inputStream, long size, long maxDataSize, Function1 consumer) throws IOException {
        // Zero or negative size is rejected, so an empty input never yields a fragment.
        if (size <= 0) throw new IOException("镜像文件为空");

        // Example: size 10000 gives 3 blocks of 4096, 12288 bytes, of which the last 2288 are zero
        // padding.
        long totalBlocks = divideCeil(size, 4096);

        long offset = 0;

        long remaining = size;

        while (offset < totalBlocks) {
            // Each round takes as many of the remaining blocks as fit the limit from the current
            // offset.
            long blocks = clampBlocks(totalBlocks, offset, totalBlocks - offset, 4096, maxDataSize);

            long blockBytes = multiplyChecked(blocks, 4096);

            // Only the last round can hold fewer real bytes than blockBytes; PaddedInputStream
            // fills the rest with zeros so the RAW body stays a whole number of blocks. With 10000
            // bytes in one round: dataBytes 10000, blockBytes 12288, 2288 zeros.
            long dataBytes = Math.min(remaining, blockBytes);

            PaddedInputStream payload = new PaddedInputStream(inputStream, dataBytes, blockBytes - dataBytes);

            // The payload reads from the shared input, so emit must drain it before returning or
            // the next round starts at the wrong byte.
            consumer.invoke(rawChunk(totalBlocks, offset, blocks, 4096, payload));

            offset += blocks;

            remaining -= dataBytes;
        }
    }

    /** 解析 Sparse 镜像并按下载上限重新分片。 */
    public void writeSparseImage(InputStream inputStream, CountingInputStream countingInputStream, long size, long maxDataSize, Function1 consumer) throws IOException {
        SparseHeader header = readFileHeader(inputStream);

        // Skips the part of a longer file header that readFileHeader does not parse; for a 28-byte
        // header the count is zero and nothing is skipped.
        skipFully(inputStream, header.getFileHeaderSize() - 28);

        long offset = 0;

        // Each iteration consumes exactly one chunk header and its body, totalChunks times.
        for (long chunkIndex = 0; chunkIndex < header.getTotalChunks(); chunkIndex += 1) {
            SparseChunk chunk = readChunkHeader(inputStream);

            // Same for chunk headers longer than the 12 bytes readChunkHeader parses.
            skipFully(inputStream, header.getChunkHeaderSize() - 12);

            // Keeps offset within totalBlocks before anything is emitted for this chunk; writing
            // it as a subtraction avoids adding two large values.
            if (chunk.getBlocks() > header.getTotalBlocks() - offset) {
                throw new IOException("Sparse 镜像块范围超出声明大小");
            }

            switch (chunk.getType()) {
                // RAW chunk, the type rawChunk writes: its body must be exactly blocks times
                // blockSize bytes, and it may be split over several fragments.
                case 51905: {
                    long dataBytes = multiplyChecked(chunk.getBlocks(), header.getBlockSize());

                    checkChunkSize(chunk, header.getChunkHeaderSize(), dataBytes);

                    long remainingBlocks = chunk.getBlocks();

                    // Example: 300 blocks of 4096 in a 300-block image with a 1048576-byte limit
                    // send 255 blocks from offset 0, then 45 from offset 255.
                    while (remainingBlocks > 0) {
                        long blocks = clampBlocks(header.getTotalBlocks(), offset, remainingBlocks, header.getBlockSize(), maxDataSize);

                        long blockBytes = multiplyChecked(blocks, header.getBlockSize());

                        // No padding here: the payload reads exactly blockBytes from the input,
                        // leaving the stream at the rest of this body or at the next chunk header
                        // once emit has drained it.
                        PaddedInputStream payload = new PaddedInputStream(inputStream, blockBytes, 0);

                        consumer.invoke(rawChunk(header.getTotalBlocks(), offset, blocks, header.getBlockSize(), payload));

                        offset += blocks;
                        remainingBlocks -= blocks;
                    }
                    break;
                }

                // FILL chunk, the type fillChunk writes: the body is one 4-byte pattern, and the
                // whole block run goes out in a single fragment.
                case 51906: {
                    checkChunkSize(chunk, header.getChunkHeaderSize(), 4);

                    byte[] fillBytes = readFully(inputStream, 4);

                    SparseFragment fragment = fillChunk(header.getTotalBlocks(), offset, chunk.getBlocks(), header.getBlockSize(), fillBytes);

                    // A fill fragment cannot be split, so a limit below its small fixed size fails
                    // instead.
                    if (fragment.getSize() > maxDataSize) {
                        throw new IOException("设备 Fastboot 下载上限过小，无法发送 Sparse 填充块");
                    }

                    consumer.invoke(fragment);

                    offset += chunk.getBlocks();
                    break;
                }

                // DONT_CARE chunk, the type rawChunk and fillChunk use for padding: no body and no
                // fragment; only offset moves, since every fragment already marks blocks outside
                // its own range as DONT_CARE.
                case 51907: {
                    checkChunkSize(chunk, header.getChunkHeaderSize(), 0);

                    offset += chunk.getBlocks();
                    break;
                }

                // This type carries a 4-byte body that is skipped and not sent; its blocks still
                // advance offset.
                case 51908: {
                    checkChunkSize(chunk, header.getChunkHeaderSize(), 4);

                    skipFully(inputStream, 4);

                    offset += chunk.getBlocks();
                    break;
                }

                default: {
                    // Unknown types are reported in hexadecimal.
                    String typeHex = Integer.toString(chunk.getType(), CharsKt.checkRadix(16));

                    Intrinsics.checkNotNullExpressionValue(typeHex, "toString(...)");

                    throw new IOException("Sparse 镜像包含不支持的块类型：0x" + typeHex);
                }
            }
        }

        // The chunks must cover every declared block exactly; a header with zero chunks fails here
        // because totalBlocks is at least 1.
        if (offset != header.getTotalBlocks()) {
            throw new IOException("Sparse 镜像块数量与文件头不一致");
        }

        // Bytes left after the last chunk, or a size that differs from the bytes consumed, make
        // count differ from size and fail here.
        if (countingInputStream.getCount() != size) {
            throw new IOException("Sparse 镜像实际大小与文件信息不一致");
        }
    }

    /**
     * Reads 28 little-endian bytes in this order: magic, major and minor version, file and chunk
     * header sizes, block size, total blocks, total chunks and a last int that is ignored.
     */
    public SparseHeader readFileHeader(InputStream inputStream) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(readFully(inputStream, 28)).order(ByteOrder.LITTLE_ENDIAN);

        int magic = buffer.getInt();

        if (magic != -316211398) {
            throw new IOException("Sparse 镜像文件头无效");
        } else {
            int majorVersion = buffer.getShort() & '\uffff';
            // Minor version is read past and not checked.
            buffer.getShort();
            int fileHeaderSize = buffer.getShort() & '\uffff';
            int chunkHeaderSize = buffer.getShort() & '\uffff';
            // Unsigned conversion keeps 32-bit values above Integer.MAX_VALUE positive.
            long blockSize = toUnsigned(buffer.getInt());
            long totalBlocks = toUnsigned(buffer.getInt());
            long totalChunks = toUnsigned(buffer.getInt());

            buffer.getInt();

            // Header sizes below the parsed lengths are refused, which keeps the skip counts in
            // writeSparseImage from going negative; totalChunks may be zero.
            if (majorVersion != 1 || fileHeaderSize < 28 || chunkHeaderSize < 12 || blockSize <= 0 || totalBlocks <= 0) {
                throw new IOException("Sparse 镜像文件头参数无效");
            } else {
                SparseHeader header = new SparseHeader(fileHeaderSize, chunkHeaderSize, blockSize, totalBlocks, totalChunks);
                return header;
            }
        }
    }

    /**
     * Reads 12 bytes: 16-bit type, 16 reserved bits that are skipped, then the block count and the
     * total size including the header.
     */
    public SparseChunk readChunkHeader(InputStream inputStream) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(readFully(inputStream, 12)).order(ByteOrder.LITTLE_ENDIAN);

        int type = buffer.getShort() & '\uffff';

        buffer.getShort();

        SparseChunk chunk = new SparseChunk(type, toUnsigned(buffer.getInt()), toUnsigned(buffer.getInt()));
        return chunk;
    }

    /** 生成只含一个 RAW 块的 Sparse 片段，其余范围以 DONT_CARE 块补齐。 */
    public SparseFragment rawChunk(long totalBlocks, long offset, long blocks, long blockSize, InputStream payload) throws IOException {
        long dataBytes = multiplyChecked(blocks, blockSize);
        ArrayList<InputStream> streams;
        // Chunk count is the RAW chunk plus a leading DONT_CARE when offset > 0 and a trailing one
        // when blocks remain after the range. Example: totalBlocks 300, offset 255, blocks 45
        // gives 2.
        byte[] header = fileHeader(blockSize, totalBlocks, 1 + (offset > 0 ? 1 : 0) + (offset + blocks < totalBlocks ? 1 : 0));

        streams = new ArrayList<>();

        streams.add(new ByteArrayInputStream(header));

        if (offset > 0) {
            byte[] leading = chunkHeader(51907, offset, 0);
            streams.add(new ByteArrayInputStream(leading));
        }

        byte[] rawHeader = chunkHeader(51905, blocks, dataBytes);

        streams.add(new ByteArrayInputStream(rawHeader));

        // The payload must yield exactly dataBytes for the stream length to match the size
        // reported below.
        streams.add(payload);

        if (totalBlocks - offset - blocks > 0) {
            byte[] trailing = chunkHeader(51907, totalBlocks - offset - blocks, 0);
            streams.add(new ByteArrayInputStream(trailing));
        }

        // chunkBytes adds up the same parts: 28, 12 per chunk header and the data.
        long fragmentSize = chunkBytes(totalBlocks, offset, blocks, blockSize);
        Enumeration<InputStream> enumeration = Collections.enumeration(streams);

        // Reads the parts in list order, so headers and payload come out as one continuous image.
        SequenceInputStream sequence = new SequenceInputStream(enumeration);

        SparseFragment fragment = new SparseFragment(fragmentSize, sequence);

        return fragment;
    }

    /** 生成只含一个 FILL 块的 Sparse 片段，其余范围以 DONT_CARE 块补齐。 */
    public SparseFragment fillChunk(long totalBlocks, long offset, long blocks, long blockSize, byte[] fillBytes) throws IOException {
        Collection<InputStream> collection = new ArrayList<>();

        // Same chunk count rule as rawChunk.
        int chunkCount = 1 + (offset > 0 ? 1 : 0) + (offset + blocks < totalBlocks ? 1 : 0);

        collection.add(new ByteArrayInputStream(fileHeader(blockSize, totalBlocks, chunkCount)));

        if (offset > 0) {
            collection.add(new ByteArrayInputStream(chunkHeader(0xCAC3, offset, 0)));
        }

        collection.add(new ByteArrayInputStream(chunkHeader(0xCAC2, blocks, 4)));

        collection.add(new ByteArrayInputStream(fillBytes));

        long trailingBlocks = totalBlocks - offset - blocks;

        if (trailingBlocks > 0) collection.add(new ByteArrayInputStream(chunkHeader(0xCAC3, trailingBlocks, 0)));

        SequenceInputStream sequence = new SequenceInputStream(Collections.enumeration(collection));

        // Size does not depend on blocks: 28 header bytes, 12 per chunk and 4 pattern bytes.
        // Example: offset 10, blocks 5 of 100 gives 3 chunks and 68 bytes.
        SparseFragment fragment = new SparseFragment(28 + chunkCount * 12 + 4, sequence);
        return fragment;
    }

    /**
     * Example: totalBlocks 3, offset 0, blocks 3, blockSize 4096 needs one chunk, so 28 + 12 +
     * 12288 = 12328.
     */
    public long chunkBytes(long totalBlocks, long offset, long blocks, long blockSize) throws IOException {
        long dataBytes;
        long fileHeaderBytes = 28;
        int chunkCount = 1 + (offset > 0 ? 1 : 0) + (offset + blocks < totalBlocks ? 1 : 0);

        dataBytes = multiplyChecked(blocks, blockSize);

        long total = fileHeaderBytes + chunkCount * 12 + dataBytes;

        return total;
    }

    /**
     * Fills buffer until it is full or the stream ends and returns the count; unlike readFully a
     * short stream is not an error.
     */
    public int readUpTo(InputStream inputStream, byte[] buffer) throws IOException {
        int started = 0;

        while (started < buffer.length) {
            int read = inputStream.read(buffer, started, buffer.length - started);

            if (read < 0) {
                break;
            }

            // A zero-length read makes no progress and the loop asks again.
            if (read != 0) {
                started += read;
            }
        }

        return started;
    }

    /**
     * Returns exactly length bytes or throws EOFException.
     */
    public byte[] readFully(InputStream inputStream, int length) throws IOException {
        byte[] buffer = new byte[length];
        int offset = 0;

        while (offset < length) {
            int read = inputStream.read(buffer, offset, length - offset);

            if (read < 0) {
                throw new EOFException("Sparse 镜像文件提前结束");
            }

            if (read != 0) {
                offset += read;
            }
        }

        return buffer;
    }

    /**
     * skip may return 0 before the stream ends, so one read tells end of stream apart from a
     * stalled skip; zero or negative numBytes skips nothing.
     */
    public void skipFully(InputStream inputStream, int numBytes) throws IOException {
        long remaining = numBytes;

        while (remaining > 0) {
            long skipped = inputStream.skip(remaining);

            if (skipped > 0) {
                remaining -= skipped;
            } else if (inputStream.read() < 0) {
                throw new EOFException("Sparse 镜像文件提前结束");
            } else {
                remaining -= 1;
            }
        }
    }

    /**
     * The third argument is the expected body length in bytes; the declared total must equal
     * header size plus that length.
     */
    public void checkChunkSize(SparseChunk chunk, int chunkHeaderSize, long blockSize) throws IOException {
        if (chunk.getTotalSize() != chunkHeaderSize + blockSize) {
            throw new IOException("Sparse 镜像块长度无效");
        }
    }

    public int readLeInt(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * Ceiling division for positive values: 8192 and 4096 give 2, 8193 and 4096 give 3.
     */
    public long divideCeil(long value, long offset) {
        long result = value / offset + (value % offset == 0 ? 0 : 1);
        return result;
    }

    /**
     * Returns the requested count when a fragment with all of it fits maxDataSize; otherwise
     * returns what fits after the headers, and throws if not even one block fits.
     */
    public long clampBlocks(long totalBlocks, long offset, long blockSize, long blockBytes, long maxDataSize) throws IOException {
        if (chunkBytes(totalBlocks, offset, blockSize, blockBytes) <= maxDataSize) {
            return blockSize;
        } else {
            // Reserves the file header, the RAW header and a trailing DONT_CARE header, plus a
            // leading one past offset 0. Example: 1048576 at offset 0 leaves 1048524, which is 255
            // blocks of 4096. The trailing header is reserved whether or not one will be written.
            long fitting = (maxDataSize - (28 + 12 + 12 + (offset > 0 ? 12 : 0))) / blockBytes;

            if (fitting <= 0) throw new IOException("设备 Fastboot 下载上限过小，无法容纳一个 Sparse 数据块");

            long clamped = Math.min(blockSize, fitting);
            return clamped;
        }
    }

    /**
     * Rejects negatives and products above Long.MAX_VALUE; the division test avoids forming an
     * overflowing product. Example: 2^62 times 4 fails because 4 > Long.MAX_VALUE / 2^62 = 1.
     */
    public long multiplyChecked(long value, long offset) throws IOException {
        if (value < 0 || offset < 0 || value != 0 && offset > Long.MAX_VALUE / value) {
            throw new IOException("Sparse 镜像大小溢出");
        }

        return value * offset;
    }

    /**
     * Writes a 28-byte header in the layout readFileHeader parses: version 1.0, header sizes 28
     * and 12, and the last field zero.
     */
    public byte[] fileHeader(long blockSize, long totalBlocks, int chunkCnt) throws IOException {
        // Range checks come before the int casts below, which would otherwise drop the high bits
        // of values from 2^32 up.
        checkU32(blockSize, "Sparse 块大小");
        checkU32(totalBlocks, "Sparse 总块数");

        ByteBuffer buffer = ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN);

        buffer.putInt(-316211398);
        buffer.putShort((short) 1);
        buffer.putShort((short) 0);
        buffer.putShort((short) 28);
        buffer.putShort((short) 12);
        buffer.putInt((int) blockSize);
        buffer.putInt((int) totalBlocks);
        buffer.putInt(chunkCnt);
        buffer.putInt(0);

        byte[] bytes = buffer.array();

        Intrinsics.checkNotNullExpressionValue(bytes, "array(...)");

        return bytes;
    }

    /**
     * The stored total size is 12 plus the third argument, and both stored values are range
     * checked before the casts.
     */
    public byte[] chunkHeader(int type, long offset, long blockSize) throws IOException {
        checkU32(offset, "Sparse 分片块数");
        checkU32(12 + blockSize, "Sparse 分片大小");

        ByteBuffer buffer = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);

        buffer.putShort((short) type);
        buffer.putShort((short) 0);
        buffer.putInt((int) offset);
        buffer.putInt((int) (12 + blockSize));

        byte[] bytes = buffer.array();

        Intrinsics.checkNotNullExpressionValue(bytes, "array(...)");

        return bytes;
    }

    /**
     * Accepts 0 through 4294967295, the unsigned 32-bit range.
     */
    public void checkU32(long value, String str) throws IOException {
        if (0 > value || value >= 4294967296L) {
            throw new IOException(str + " 超出格式范围");
        }
    }

    /**
     * Example: -1 becomes 4294967295.
     */
    public long toUnsigned(int i) {
        long value = i & 0xFFFFFFFFL;
        return value;
    }

    /**
     * Counts bytes actually delivered by read and skip; end-of-stream results and zero skips add
     * nothing.
     */
    public static final class CountingInputStream extends FilterInputStream {
        public long count;

        public CountingInputStream(InputStream input) {
            super(input);
            Intrinsics.checkNotNullParameter(input, "input");
        }

        public final long getCount() {
            return count;
        }

        public int read() throws IOException {
            int read = super.read();

            if (read >= 0) count += 1;

            return read;
        }

        public long skip(long n) throws IOException {
            long skipped = super.skip(n);

            if (skipped > 0) count += skipped;

            return skipped;
        }

        public int read(byte[] b, int offset, int length) throws IOException {
            Intrinsics.checkNotNullParameter(b, "buffer");
            int read = super.read(b, offset, length);

            if (read > 0) count += read;

            return read;
        }
    }

    /**
     * Parsed chunk header: type, block count and total size including the header.
     */
    public static final class SparseChunk {
        public final int type;
        public final long blocks;
        public final long totalSize;

        public SparseChunk(int type, long blocks, long totalSize) {
            this.type = type;
            this.blocks = blocks;
            this.totalSize = totalSize;
        }

        public final long getBlocks() {
            return blocks;
        }

        public final long getTotalSize() {
            return totalSize;
        }

        public final int getType() {
            return type;
        }

        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof SparseChunk)) return false;

            SparseChunk other = (SparseChunk) obj;

            if (type != other.type) return false;

            if (blocks != other.blocks) return false;

            if (totalSize != other.totalSize) return false;

            return true;
        }

        public int hashCode() {
            int partial = type * 31 + Long.hashCode(blocks);
            int result = partial * 31 + Long.hashCode(totalSize);

            return result;
        }

        public String toString() {
            return "SparseChunk(type=" + type + ", blocks=" + blocks + ", totalSize=" + totalSize + ")";
        }
    }

    /** 先从源流读取 sourceLeft 字节，再补 zeroLeft 个零字节。 */
    public static final class PaddedInputStream extends InputStream {
        public final InputStream source;
        public long sourceLeft;
        public long zeroLeft;

        public PaddedInputStream(InputStream source, long sourceLeft, long zeroLeft) {
            Intrinsics.checkNotNullParameter(source, "source");

            this.source = source;
            this.sourceLeft = sourceLeft;
            this.zeroLeft = zeroLeft;
        }

        /**
         * Goes through the array read so single-byte reads update the same counters.
         */
        public int read() throws IOException {
            byte[] single = new byte[1];

            return read(single, 0, 1) < 0 ? -1 : (single[0] & 255);
        }

        public int read(byte[] b, int offset, int length) throws IOException {
            Intrinsics.checkNotNullParameter(b, "buffer");

            int count;

            // A zero-length request returns 0 and leaves both counters unchanged.
            if (length == 0) return 0;

            // While source bytes remain, the request is capped to them and the source's result is
            // returned as is, so if the source ends early this stream ends too, without padding.
            if (sourceLeft > 0) {
                count = (int) Math.min((long) length, sourceLeft);

                int read = source.read(b, offset, count);

                if (read > 0) sourceLeft -= (long) read;

                return read;
            } else if (zeroLeft <= 0) {
                // Both counters exhausted means end of stream.
                count = -1;
            } else {
                count = (int) Math.min((long) length, zeroLeft);

                // Padding is written directly into the caller's buffer; the source is not read.
                ArraysKt.fill(b, (byte) 0, offset, offset + count);

                zeroLeft -= (long) count;
            }

            return count;
        }
    }

    /**
     * Validated file header values that writeSparseImage uses for skips, block math and the final
     * block check.
     */
    public static final class SparseHeader {
        public final int fileHeaderSize;
        public final int chunkHeaderSize;
        public final long blockSize;
        public final long totalBlocks;
        public final long totalChunks;

        public SparseHeader(int fileHeaderSize, int chunkHeaderSize, long blockSize, long totalBlocks, long totalChunks) {
            this.fileHeaderSize = fileHeaderSize;
            this.chunkHeaderSize = chunkHeaderSize;
            this.blockSize = blockSize;
            this.totalBlocks = totalBlocks;
            this.totalChunks = totalChunks;
        }

        public final long getBlockSize() {
            return blockSize;
        }

        public final int getChunkHeaderSize() {
            return chunkHeaderSize;
        }

        public final int getFileHeaderSize() {
            return fileHeaderSize;
        }

        public final long getTotalBlocks() {
            return totalBlocks;
        }

        public final long getTotalChunks() {
            return totalChunks;
        }

        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof SparseHeader)) return false;

            SparseHeader other = (SparseHeader) obj;

            if (fileHeaderSize != other.fileHeaderSize) return false;

            if (chunkHeaderSize != other.chunkHeaderSize) return false;

            if (blockSize != other.blockSize) return false;

            if (totalBlocks != other.totalBlocks) return false;

            if (totalChunks != other.totalChunks) return false;

            return true;
        }

        public int hashCode() {
            int headerHash = fileHeaderSize * 31 + chunkHeaderSize;
            int blockSizeHash = headerHash * 31 + Long.hashCode(blockSize);
            int totalBlocksHash = blockSizeHash * 31 + Long.hashCode(totalBlocks);
            int result = totalBlocksHash * 31 + Long.hashCode(totalChunks);

            return result;
        }

        public String toString() {
            return "SparseHeader(fileHeaderSize=" + fileHeaderSize + ", chunkHeaderSize=" + chunkHeaderSize + ", blockSize=" + blockSize + ", totalBlocks=" + totalBlocks + ", totalChunks=" + totalChunks + ")";
        }
    }
}
