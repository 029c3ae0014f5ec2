/*
 * Keeps its own copy of a byte range as a Bouncy Castle cipher parameter; getBytes returns that
 * stored array itself, not a further copy.
 */
package app.crypto;

import org.bouncycastle.crypto.CipherParameters;

public class ByteString implements CipherParameters {
    public byte[] bytes;

    public ByteString(byte[] data) {
        // Copies the whole array: offset 0 and the full length. A null data array throws
        // NullPointerException here.
        this(data, 0, data.length);
    }

    public byte[] getBytes() {
        return this.bytes;
    }

    public ByteString(byte[] data, int offset, int length) {
        // A negative length throws NegativeArraySizeException here. If offset plus length exceeds
        // data.length, arraycopy throws IndexOutOfBoundsException. Example: data of 5 bytes,
        // offset 1 and length 3 copies indices 1 to 3.
        byte[] copy = new byte[length];
        this.bytes = copy;
        System.arraycopy(data, offset, copy, 0, length);
    }
}
