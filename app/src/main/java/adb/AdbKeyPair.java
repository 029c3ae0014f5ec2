/*
 * Pairs a private key with the certificate that holds its public key; the public key is always
 * read from the certificate, never stored separately.
 */
package adb;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

public final class AdbKeyPair {
	public final PrivateKey privateKey;
	public final Certificate certificate;

	public AdbKeyPair(PrivateKey privateKey, Certificate certificate) {
		this.privateKey = privateKey;
		this.certificate = certificate;
	}

	public Certificate getCertificate() {
		return certificate;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public PublicKey getPublicKey() {
		return certificate.getPublicKey();
	}
}
