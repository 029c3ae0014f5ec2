package app.crypto;

import h6.a_2;

import y5.e_2;

public class HkdfParameters implements e_2 {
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
            this.ikm = a_2.b(ikm);
            this.skipExtract = skipExtract;
            if (salt == null || salt.length == 0) {
                this.salt = null;
            } else {
                this.salt = a_2.b(salt);
            }
            if (info == null) {
                this.info = new byte[0];
            } else {
                this.info = a_2.b(info);
            }
        } else {
            throw new IllegalArgumentException("IKM (input keying material) should not be null");
        }
    }

    public byte[] getIkm() {
        return a_2.b(this.ikm);
    }

    public byte[] getInfo() {
        return a_2.b(this.info);
    }

    public byte[] getSalt() {
        return a_2.b(this.salt);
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
