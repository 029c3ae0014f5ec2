/*
 * Decodes clipboard messages from a byte stream. Each readMessage call reads one tag byte, then
 * that tag's big-endian payload, blocking until the whole message has arrived.
 */
package app.control;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;


public final class ControlReader {
    public static final Companion companion = new Companion(null);
    public final DataInputStream stream;

    public ControlReader(InputStream input) {
        Intrinsics.checkNotNullParameter(input, "");
        this.stream = new DataInputStream(input);
    }

    // Type 0 carries clipboard text, type 1 a clipboard acknowledgement.
    public final ClipboardMessage readMessage() throws IOException {
        int type = this.stream.readUnsignedByte();
        switch (type) {
            case 0:
                int length = this.stream.readInt();
                // A length that is negative or above 262144 bytes is rejected before allocation,
                // so a corrupt length cannot cause a huge array.
                if (length < 0 || length > 262144) {
                    throw new IOException(String.valueOf(length));
                }
                byte[] bytes = new byte[length];
                // readFully waits for every byte and throws EOFException if the stream ends early.
                this.stream.readFully(bytes);
                return new ClipboardMessage.ClipboardText(new String(bytes, Charsets.UTF_8));
            case 1:
                return new ClipboardMessage.ClipboardAck(this.stream.readLong());
            default:
                // Any other tag ends reading with an IOException naming the tag.
                throw new IOException(String.valueOf(type));
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
