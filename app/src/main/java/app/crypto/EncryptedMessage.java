/*
 * Bundles a header, a version number, ciphertext and an optional authentication tag as one cipher
 * parameter. The byte arrays are cloned when stored and again when read, so callers cannot change
 * the stored bytes through either array. The header is shared by reference.
 */
package app.crypto;

import org.bouncycastle.util.Arrays;

import org.bouncycastle.crypto.CipherParameters;

public class EncryptedMessage implements CipherParameters {
    public ByteString header;
    public byte[] ciphertext;
    public int version;
    public byte[] authTag;

    public EncryptedMessage(ByteString header, int version, byte[] ciphertext) {
        // Without a tag, the null passes through Arrays.clone as null, so getAuthTag returns null.
        this(header, version, ciphertext, (byte[]) null);
    }

    public byte[] getAuthTag() {
        return Arrays.clone(this.authTag);
    }

    public ByteString getHeader() {
        return this.header;
    }

    public int getVersion() {
        return this.version;
    }

    public byte[] getCiphertext() {
        return Arrays.clone(this.ciphertext);
    }

    public EncryptedMessage(ByteString header, int version, byte[] ciphertext, byte[] authTag) {
        this.header = header;
        this.ciphertext = Arrays.clone(ciphertext);
        this.version = version;
        this.authTag = Arrays.clone(authTag);
    }
}
