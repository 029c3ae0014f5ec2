/*
 * These static helpers build ADB wire messages as byte arrays and parse them from streams; the
 * private constructor prevents instances. createMessage lays out header and payload for every
 * create* helper. Message.read takes exactly one message off a stream, checking magic, command,
 * length and, optionally, the checksum. encodePublicKey turns an RSA public key into the text sent
 * in AUTH packets and pairing lines.
 */
package adb;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.util.encoders.Base64;

/**
 * ADB messages: a 24-byte little-endian header (command, arg0, arg1, payload length, payload
 * checksum, magic = command ^ 0xFFFFFFFF) followed by the payload.
 */
public final class AdbProtocol {
	public static final int A_CNXN = 0x4e584e43;
	public static final int A_AUTH = 0x48545541;
	public static final int A_OPEN = 0x4e45504f;
	public static final int A_OKAY = 0x59414b4f;
	public static final int A_WRTE = 0x45545257;
	public static final int A_CLSE = 0x45534c43;
	public static final int A_STLS = 0x534c5453;

	public static final int AUTH_TYPE_TOKEN = 1;
	public static final int AUTH_TYPE_SIGNATURE = 2;
	public static final int AUTH_TYPE_RSA_PUBLIC = 3;

	// Up to this version every payload carries a checksum that is verified
	public static final int A_VERSION_MIN = 0x01000000;
	/**
	 * Message.read is told to check checksums only for versions up to A_VERSION_MIN, so this
	 * version skips them.
	 */
	public static final int A_VERSION_SKIP_CHECKSUM = 0x01000001;

	public static final int MAX_PAYLOAD_V1 = 4 * 1024;
	public static final int MAX_PAYLOAD_V2 = 256 * 1024;
	public static final int MAX_PAYLOAD = 1024 * 1024;

	// DER prefix of a SHA-1 DigestInfo; the 20-byte token takes the place of the digest
	public static final byte[] SHA1_DIGEST_INFO = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e,
			0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};

	private AdbProtocol() {
	}

	public static int checksum(byte[] data, int offset, int length) {
		// The sum adds unsigned byte values and wraps in an int; for example, bytes 0xFF and 0x01
		// give 256.
		int sum = 0;
		for (int i = offset; i < offset + length; i++)
			sum += data[i] & 0xFF;
		return sum;
	}

	public static byte[] createMessage(int command, int arg0, int arg1, byte[] data, int offset, int length) {
		// The buffer is sized exactly to 24 bytes plus the payload, so array() returns the whole
		// message with no slack.
		ByteBuffer message = ByteBuffer.allocate(24 + length).order(ByteOrder.LITTLE_ENDIAN);
		message.putInt(command).putInt(arg0).putInt(arg1).putInt(length)
				.putInt(checksum(data, offset, length)).putInt(~command);
		message.put(data, offset, length);
		return message.array();
	}

	public static byte[] createMessage(int command, int arg0, int arg1, byte[] data) {
		return createMessage(command, arg0, arg1, data, 0, data.length);
	}

	public static byte[] createConnect(int version, int maxData) {
		// The payload is "host::" followed by a NUL, with nothing after the two colons.
		return createMessage(A_CNXN, version, maxData, "host::\0".getBytes(StandardCharsets.UTF_8));
	}

	public static byte[] createAuth(int type, byte[] data) {
		return createMessage(A_AUTH, type, 0, data);
	}

	public static byte[] createOpen(int localId, String destination) {
		// The destination is sent NUL-terminated.
		return createMessage(A_OPEN, localId, 0, (destination + "\0").getBytes(StandardCharsets.UTF_8));
	}

	public static byte[] createWrite(int localId, int remoteId, byte[] data, int offset, int length) {
		return createMessage(A_WRTE, localId, remoteId, data, offset, length);
	}

	public static byte[] createReady(int localId, int remoteId) {
		return createMessage(A_OKAY, localId, remoteId, new byte[0]);
	}

	/**
	 * An OKAY that grants the peer bytes more of credit (delayed ACK).
	 */
	public static byte[] createAck(int localId, int remoteId, int bytes) {
		// The credit is a 4-byte little-endian count.
		return createMessage(A_OKAY, localId, remoteId,
				ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(bytes).array());
	}

	public static byte[] createClose(int localId, int remoteId) {
		return createMessage(A_CLSE, localId, remoteId, new byte[0]);
	}

	/**
	 * The public key in Android's RSAPublicKey layout (modulus words, n0inv, modulus and R^2 mod n
	 * little-endian, exponent), base64-encoded and followed by " name" and a NUL.
	 */
	public static byte[] encodePublicKey(RSAPublicKey key, String name) {
		BigInteger n = key.getModulus();
		// The modulus size is rounded up to 32-bit words; a 2048-bit modulus gives 64 words.
		int words = (n.bitLength() + 31) / 32;
		// The layout is the word count, n0inv, the modulus and R^2 at words*4 bytes each, then the
		// exponent; a 2048-bit key gives 4+4+256+256+4 = 524 bytes.
		ByteBuffer encoded = ByteBuffer.allocate(4 + 4 + words * 8 + 4).order(ByteOrder.LITTLE_ENDIAN);
		BigInteger r32 = BigInteger.ONE.shiftLeft(32);
		encoded.putInt(words);
		// n0inv is -1/n mod 2^32 stored as an int. modInverse needs n to be odd and throws
		// otherwise.
		encoded.putInt(r32.subtract(n.mod(r32).modInverse(r32)).intValue());
		putLittleEndian(encoded, n, words * 4);
		// R is 2^(32*words), so R^2 is 2^(64*words), reduced mod n.
		putLittleEndian(encoded, BigInteger.ONE.shiftLeft(words * 64).mod(n), words * 4);
		// intValue keeps only the low 32 bits of the exponent.
		encoded.putInt(key.getPublicExponent().intValue());
		// The text has the form "base64 name" followed by a NUL.
		String text = Base64.toBase64String(encoded.array()) + " " + name + "\0";
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static void putLittleEndian(ByteBuffer target, BigInteger value, int size) {
		// toByteArray is big-endian and may start with a sign byte of 0. Reading it from the end
		// yields little-endian, extra high bytes are skipped and missing ones become 0; for
		// example, 0x0102 with size 4 gives 02 01 00 00.
		byte[] bigEndian = value.toByteArray();
		for (int i = 0; i < size; i++) {
			int index = bigEndian.length - 1 - i;
			target.put(index >= 0 ? bigEndian[index] : 0);
		}
	}

	public static final class Message {
		public final int command;
		public final int arg0;
		public final int arg1;
		public final byte[] payload;

		public Message(int command, int arg0, int arg1, byte[] payload) {
			this.command = command;
			this.arg0 = arg0;
			this.arg1 = arg1;
			this.payload = payload;
		}

		/**
		 * Rejects a bad magic, an unknown command, a payload over maxData and, when checkSum is
		 * set, a wrong checksum.
		 */
		public static Message read(InputStream input, int maxData, boolean checkSum) throws IOException {
			// DataInputStream adds no buffer of its own, so wrapping the stream on each call
			// consumes nothing beyond this one message.
			DataInputStream in = new DataInputStream(input);
			byte[] header = new byte[24];
			in.readFully(header);
			ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
			int command = buffer.getInt();
			int arg0 = buffer.getInt();
			int arg1 = buffer.getInt();
			int length = buffer.getInt();
			int sum = buffer.getInt();
			int magic = buffer.getInt();
			// The magic is checked before the payload is read, so a misaligned stream fails at
			// once.
			if (magic != ~command)
				throw new IOException("Invalid ADB message magic");
			switch (command) {
				case A_CNXN:
				case A_AUTH:
				case A_OPEN:
				case A_OKAY:
				case A_WRTE:
				case A_CLSE:
				case A_STLS:
					break;
				default:
					throw new IOException("Unknown ADB command 0x" + Integer.toHexString(command));
			}
			// A length above 2^31 reads as negative, which is why the message prints it unsigned.
			if (length < 0 || length > maxData)
				throw new IOException("ADB payload too large: " + Integer.toUnsignedString(length));
			byte[] payload = new byte[length];
			in.readFully(payload);
			// The checksum is compared only when the caller asks for it.
			if (checkSum && checksum(payload, 0, length) != sum)
				throw new IOException("Invalid ADB payload checksum");
			return new Message(command, arg0, arg1, payload);
		}
	}
}
