/*
 * Sets disable-verity and disable-verification bits in a vbmeta image's 256-byte header while
 * streaming it. patchHeader reads the header through readFully and checks the four MAGIC bytes. It
 * then checks that the two block sizes, read at offsets 12 and 20, fit within byteSize, and ORs
 * the requested bits into the big-endian int at offset 120. It returns the patched header followed
 * by the unread rest of input, so only the first 256 bytes are held in memory.
 */
package app.fastboot;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * 按需在 AVB vbmeta 镜像头里置上禁用 verity / verification 的标志位。
 * <p>为此从镜像头原地重写 flags，而不是重新打包整张 vbmeta。
 */
public final class VbmetaHeaderPatcher {
    public static final VbmetaHeaderPatcher INSTANCE = new VbmetaHeaderPatcher();

    public static final byte[] MAGIC = {0x41, 0x56, 0x42, 0x30};
    private static final int HEADER_SIZE = 256;
    private static final int FLAGS_OFFSET = 120;
    private static final int FLAG_DISABLE_VERITY = 1 << 0;
    private static final int FLAG_DISABLE_VERIFICATION = 1 << 1;

    /**
     * Fills the whole buffer or throws; reaching end of stream before it is full means an
     * incomplete header.
     */
    public void readFully(InputStream input, byte[] buffer) throws IOException {
        int offset = 0;
        while (offset < buffer.length) {
            int count = input.read(buffer, offset, buffer.length - offset);
            if (count < 0) {
                throw new IOException("vbmeta 镜像头不完整");
            }
            // After a bulk read of 0, a single-byte read() blocks until a byte or end of stream,
            // so the loop always gains a byte or fails.
            if (count == 0) {
                int value = input.read();
                if (value < 0) {
                    throw new IOException("vbmeta 镜像头不完整");
                }
                buffer[offset++] = (byte) value;
                continue;
            }
            offset += count;
        }
    }

    /**
     * 完成头尾拼接：先把修改后的头放在前面，再把剩下的镜像数据原样接在后面。
     * <p>这样调用方依然只看到一条连续的输入流，不需要关心 flags 在文件里的具体偏移。
     * <p>处理失败时先关闭调用方传入的 {@code input}，再抛出异常。
     */
    public InputStream patchHeader(
            InputStream input,
            long byteSize,
            boolean disableVerity,
            boolean disableVerification
    ) throws IOException {
        try {
            if (byteSize < HEADER_SIZE) {
                throw new IOException("vbmeta 镜像头不完整");
            }

            byte[] header = new byte[HEADER_SIZE];
            readFully(input, header);
            if (!Arrays.equals(Arrays.copyOfRange(header, 0, MAGIC.length), MAGIC)) {
                throw new IOException("镜像不是有效的 AVB vbmeta 格式");
            }

            ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.BIG_ENDIAN);
            long authenticationDataBlockSize = buffer.getLong(12);
            long auxiliaryDataBlockSize = buffer.getLong(20);
            // Values that read as negative longs are refused before the range checks below.
            if (authenticationDataBlockSize < 0L || auxiliaryDataBlockSize < 0L) {
                throw new IOException("vbmeta 数据块大小超出支持范围");
            }
            long dataBlockSize = byteSize - HEADER_SIZE;
            // The second check compares against the space left after the first block instead of
            // adding the two sizes, so large values cannot overflow. With byteSize 4096 the data
            // area is 3840 and auth 576 leaves 3264, so aux 3264 passes and 3265 fails.
            if (authenticationDataBlockSize > dataBlockSize
                    || auxiliaryDataBlockSize > dataBlockSize - authenticationDataBlockSize) {
                throw new IOException("vbmeta 数据块大小与镜像长度不一致");
            }

            int flags = buffer.getInt(FLAGS_OFFSET);
            // Bits are only set, never cleared, so bits already present stay; with flags 0 and
            // both options the value becomes 3.
            if (disableVerity) {
                flags |= FLAG_DISABLE_VERITY;
            }
            if (disableVerification) {
                flags |= FLAG_DISABLE_VERIFICATION;
            }
            buffer.putInt(FLAGS_OFFSET, flags);
            // The returned stream takes over input: it yields the 256 patched bytes, then the rest
            // of input unchanged, and closing it also closes input.
            return new SequenceInputStream(new ByteArrayInputStream(header), input);
        } catch (Exception error) {
            try {
                input.close();
            } catch (Throwable closeError) {
                // 关闭失败不影响后面抛出的原始异常。
            }
            // IOExceptions pass through with their own message; any other Exception is wrapped,
            // and in both cases input has already been closed.
            if (error instanceof IOException) {
                throw error;
            }
            throw new IOException("无法处理 vbmeta 镜像", error);
        }
    }
}
