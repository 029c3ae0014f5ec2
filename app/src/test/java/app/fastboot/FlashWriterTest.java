/*
 * Tests that FlashWriter splits a raw image larger than the download limit into several sparse
 * images. FakeBootloader implements ByteTransfer as a fastboot peer. While expected is above zero,
 * each write is download data; otherwise it is command text. Replies are queued as each write is
 * handled and handed out in order by readChunk. Each flash command applies the bytes staged by the
 * last download as a sparse image onto one shared partition array, and the test compares that
 * array with the source image.
 */
package app.fastboot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class FlashWriterTest {
    /** A fastboot bootloader: stages downloads and writes each flashed sparse image into one partition. */
    static final class FakeBootloader implements ByteTransfer {
        /**
         * Every command text in the order written. The test checks download and flash alternation
         * here.
         */
        final List<String> commands = new ArrayList<>();
        final ArrayDeque<String> replies = new ArrayDeque<>();
        final ByteArrayOutputStream staged = new ByteArrayOutputStream();
        long expected;
        byte[] partition;

        @Override
        public int readChunk(byte[] buffer, int offset, int length, int timeout) {
            // Returns the next queued reply whatever length is asked for. An empty queue throws
            // NoSuchElementException.
            byte[] reply = replies.remove().getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(reply, 0, buffer, offset, reply.length);
            return reply.length;
        }

        @Override
        public int writeChunk(byte[] buffer, int offset, int length, int timeout) {
            // The download phase: bytes go to staged, and OKAY is queued once the announced count
            // reaches zero.
            if (expected > 0) {
                staged.write(buffer, offset, length);
                expected -= length;
                if (expected == 0) replies.add("OKAY");
                return length;
            }
            String command = new String(buffer, offset, length, StandardCharsets.US_ASCII);
            commands.add(command);
            if (command.startsWith("download:")) {
                // The size follows the nine characters of "download:" and is hex. The reply echoes
                // it after DATA.
                expected = Long.parseLong(command.substring(9), 16);
                staged.reset();
                replies.add("DATA" + command.substring(9));
            } else {
                // Any command other than download is treated as a flash of the staged bytes.
                applySparse(ByteBuffer.wrap(staged.toByteArray()).order(ByteOrder.LITTLE_ENDIAN));
                replies.add("OKAY");
            }
            return length;
        }

        /**
         * The header's block size sits at offset 12, the total block count at 16 and the chunk
         * count at 20. Chunks start at 28.
         */
        void applySparse(ByteBuffer in) {
            assertEquals(0xED26FF3A, in.getInt());
            in.position(12);
            int blockSize = in.getInt();
            int totalBlocks = in.getInt();
            int chunks = in.getInt();
            in.position(28);
            // The partition is sized only on the first flash, so later fragments write into the
            // same array.
            if (partition == null) partition = new byte[blockSize * totalBlocks];
            int at = 0;
            for (int i = 0; i < chunks; i++) {
                // Each chunk has a 12-byte header. Its third field is the size in blocks, and the
                // reserved and total-size fields are skipped. Type 0xCAC1 carries bytes copied
                // into the partition. 0xCAC3 carries none and only moves the write position on.
                int type = in.getShort() & 0xFFFF;
                in.getShort();
                int bytes = in.getInt() * blockSize;
                in.getInt();
                if (type == 0xCAC1) in.get(partition, at, bytes);
                else assertEquals(0xCAC3, type);
                at += bytes;
            }
        }
    }

    @Test
    public void rawImagePastTheDownloadLimitIsFlashedAsSparseFragments() throws Exception {
        byte[] image = new byte[10000];
        new Random(7).nextBytes(image);
        FakeBootloader device = new FakeBootloader();

        // The Java lambda returns Unit because it implements a Kotlin function type. 0x1040 is
        // 4160 bytes, so each download holds one 4096-byte block plus its headers.
        new FlashWriter(new FastbootClient(device)).flashImage("boot_a", new ByteArrayInputStream(image), image.length, 0x1040,
                progress -> kotlin.Unit.INSTANCE);

        // Three 4096-byte blocks, one per download of at most 0x1040 bytes, each followed by flash.
        assertEquals(6, device.commands.size());
        for (int i = 0; i < 6; i += 2) {
            assertTrue(Long.parseLong(device.commands.get(i).substring(9), 16) <= 0x1040);
            assertEquals("flash:boot_a", device.commands.get(i + 1));
        }
        // 10000 bytes round up to 3 blocks of 4096, which is 12288.
        assertEquals(12288, device.partition.length);
        assertArrayEquals(image, Arrays.copyOf(device.partition, image.length));
        // The 2288 bytes past the image end must be zero.
        assertArrayEquals(new byte[12288 - 10000], Arrays.copyOfRange(device.partition, image.length, 12288));
    }
}
