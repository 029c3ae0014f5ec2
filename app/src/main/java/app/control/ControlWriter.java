/*
 * Encodes control messages into big-endian byte packets and writes each one to a single output
 * stream, flushing after every message. Every method that touches the stream is synchronized on
 * the writer, so packets sent from different threads never interleave. Checked I/O exceptions
 * raised while sending are rethrown unchanged through sneakyThrow rather than declared.
 */
package app.control;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;



public final class ControlWriter {
    public static final Companion companion = new Companion(null);
    public final OutputStream stream;

    public ControlWriter(OutputStream outputStream) {
        Intrinsics.checkNotNullParameter(outputStream, "outputStream");
        this.stream = outputStream;
    }

    /**
     * An IOException while closing is ignored.
     */
    public final synchronized void close() {
        try {
            this.stream.close();
        } catch (IOException e) {
        }
    }

    /**
     * The packet is 32 bytes: tag 2, action, an 8-byte pointer id, x and y as ints, width, height
     * and pressure as 16-bit values, then 8 zero bytes.
     */
    public final synchronized void sendTouchEvent(int action, long pointerId, int x, int y, int viewWidth, int viewHeight, float pressure) {
        try {
            int normalizedPressure = toUnsignedShort(RangesKt.coerceIn(pressure, 0.0f, 1.0f));
            ByteBuffer buffer = ByteBuffer.allocate(32).order(ByteOrder.BIG_ENDIAN);
            buffer.put((byte) 2);
            buffer.put((byte) action);
            buffer.putLong(pointerId);
            buffer.putInt(x);
            buffer.putInt(y);
            // Sizes are clamped to 0..65535 before the cast. For example, 70000 becomes 65535,
            // which the short holds as 0xFFFF, so the receiver reads it back as unsigned.
            buffer.putShort((short) RangesKt.coerceIn(viewWidth, 0, 65535));
            buffer.putShort((short) RangesKt.coerceIn(viewHeight, 0, 65535));
            buffer.putShort((short) normalizedPressure);
            buffer.putInt(0);
            buffer.putInt(0);
            this.stream.write(buffer.array());
            this.stream.flush();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final synchronized void sendPing(boolean timeout) {
        try {
            this.stream.write(new byte[]{});
            this.stream.flush();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final synchronized void flush() {
        try {
            this.stream.write(new byte[]{});
            this.stream.flush();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final static class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }

    public final int toUnsignedShort(float normalized) {
        // Truncates toward zero: 0.5 gives 32767 and 1.0 gives 65535. The clamp also catches
        // out-of-range input when this is called directly.
        int scaled = (int) (65535 * normalized);
        return RangesKt.coerceIn(scaled, 0, 65535);
    }

    public final synchronized void sendClipboardText(String text, boolean paste, long sequence) {
        try {
            Intrinsics.checkNotNullParameter(text, "text");
            byte[] bytes = text.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            // The 14 header bytes are tag 9, an 8-byte sequence, a paste flag and a 4-byte length.
            // For the text "hé" the UTF-8 form is 3 bytes, giving a 17-byte packet.
            ByteBuffer buffer = ByteBuffer.allocate(bytes.length + 14).order(ByteOrder.BIG_ENDIAN);
            buffer.put((byte) 9);
            buffer.putLong(sequence);
            buffer.put(paste ? (byte) 1 : (byte) 0);
            // The length counts UTF-8 bytes, not characters.
            buffer.putInt(bytes.length);
            buffer.put(bytes);
            this.stream.write(buffer.array());
            this.stream.flush();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
