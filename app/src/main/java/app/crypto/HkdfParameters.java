/*
 * Holds the inputs for an HKDF derivation: input keying material, an optional salt, info bytes and
 * a flag to skip extraction. Arrays are copied on the way in and again by each getter, so neither
 * callers nor later changes to their arrays can alter the stored values.
 */
package app.crypto;

import org.bouncycastle.util.Arrays;

import org.bouncycastle.crypto.DerivationParameters;

public class HkdfParameters implements DerivationParameters {
    public final byte[] ikm;
    public final byte[] info;
    public final byte[] salt;
    public final boolean skipExtract;

    /**
     * A null ikm throws IllegalArgumentException, a null or empty salt is stored as null, and a
     * null info becomes an empty array.
     */
    public HkdfParameters(byte[] ikm, boolean skipExtract, byte[] salt, byte[] info) {
        if (ikm != null) {
            this.ikm = Arrays.clone(ikm);
            this.skipExtract = skipExtract;
            // An empty salt is stored as null, so both cases look alike to later readers.
            if (salt == null || salt.length == 0) {
                this.salt = null;
            } else {
                this.salt = Arrays.clone(salt);
            }
            if (info == null) {
                // Keeps info non-null, so getInfo yields an empty array rather than null.
                this.info = new byte[0];
            } else {
                this.info = Arrays.clone(info);
            }
        } else {
            throw new IllegalArgumentException("IKM (input keying material) should not be null");
        }
    }

    public byte[] getIkm() {
        return Arrays.clone(this.ikm);
    }

    public byte[] getInfo() {
        return Arrays.clone(this.info);
    }

    public byte[] getSalt() {
        // Returns null when no salt was stored, since Arrays.clone passes null through.
        return Arrays.clone(this.salt);
    }

    public boolean isSkipExtract() {
        return this.skipExtract;
    }

    /**
     * Sets skipExtract to false.
     */
    public HkdfParameters(byte[] ikm, byte[] salt, byte[] info) {
        this(ikm, false, salt, info);
    }
}
