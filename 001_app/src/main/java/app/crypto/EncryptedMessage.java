package app.crypto;

import h6.a_2;

import y5.b_2;

/**
 * Holds a header, version, ciphertext and an optional authentication tag.
 */
public class EncryptedMessage implements b_2 {
    public ByteString header;
    public byte[] ciphertext;
    public int version;
    public byte[] authTag;

    /**
     * Builds a message with no tag by passing null for authTag.
     */
    public EncryptedMessage(ByteString header, int version, byte[] ciphertext) {
        this(header, version, ciphertext, (byte[]) null);
    }

    public byte[] getAuthTag() {
        return a_2.b(this.authTag);
    }

    public ByteString getHeader() {
        return this.header;
    }

    public int getVersion() {
        return this.version;
    }

    public byte[] getCiphertext() {
        return a_2.b(this.ciphertext);
    }

    public EncryptedMessage(ByteString header, int version, byte[] ciphertext, byte[] authTag) {
        this.header = header;
        this.ciphertext = a_2.b(ciphertext);
        this.version = version;
        this.authTag = a_2.b(authTag);
    }
}
