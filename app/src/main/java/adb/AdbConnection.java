package adb;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.interfaces.RSAPublicKey;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

/**
 * One ADB transport over a TCP socket: the CNXN/AUTH handshake, then a reader thread that hands
 * OKAY, WRTE and CLSE to the streams opened on it.
 */
public class AdbConnection implements Closeable {
	public final String host;
	public final int port;
	public final AdbKeyPair keyPair;
	public final String deviceName;
	public final Map<Integer, AdbStream> streams = new ConcurrentHashMap<>();
	public final AtomicInteger lastLocalId = new AtomicInteger();
	public final Object writeLock = new Object();

	public Socket socket;
	public InputStream input;
	public OutputStream output;
	public Thread readerThread;
	public volatile int protocolVersion;
	public volatile int maxData;
	public volatile boolean connected;
	public volatile boolean closed;
	public volatile IOException failure;
	public boolean sentSignature;
	public long openTimeoutMillis = 5000;

	/**
	 * api decides what the first CNXN offers: API 28+ version 0x01000001 with 1 MiB, API 24-27
	 * 0x01000000 with 256 KiB, older 0x01000000 with 4 KiB.
	 */
	public AdbConnection(String host, int port, AdbKeyPair keyPair, String deviceName, int api) {
		this.host = host;
		this.port = port;
		this.keyPair = keyPair;
		this.deviceName = deviceName;
		if (api >= 28) {
			protocolVersion = AdbProtocol.A_VERSION_SKIP_CHECKSUM;
			maxData = AdbProtocol.MAX_PAYLOAD;
		} else {
			protocolVersion = AdbProtocol.A_VERSION_MIN;
			maxData = api >= 24 ? AdbProtocol.MAX_PAYLOAD_V2 : AdbProtocol.MAX_PAYLOAD_V1;
		}
	}

	/**
	 * Returns true once the device's CNXN arrived within the timeout, false if it did not (the
	 * connection is then closed); a connection the device closes first throws.
	 */
	public boolean connect(long timeout, TimeUnit unit) throws IOException, InterruptedException {
		socket = new Socket(host, port);
		socket.setTcpNoDelay(true);
		input = new BufferedInputStream(socket.getInputStream());
		output = new BufferedOutputStream(socket.getOutputStream());
		openTimeoutMillis = unit.toMillis(timeout);
		synchronized (writeLock) {
			output.write(AdbProtocol.createConnect(protocolVersion, maxData));
			output.flush();
		}
		readerThread = new Thread(this::readLoop, "adb-connection-" + host + ":" + port);
		readerThread.setDaemon(true);
		readerThread.start();
		long deadline = System.currentTimeMillis() + unit.toMillis(timeout);
		synchronized (this) {
			while (!connected && !closed) {
				long remaining = deadline - System.currentTimeMillis();
				if (remaining <= 0)
					break;
				wait(remaining);
			}
		}
		if (connected)
			return true;
		IOException error = failure;
		close();
		if (error != null)
			throw error;
		return false;
	}

	public final void readLoop() {
		try {
			while (!closed) {
				AdbProtocol.Message message = AdbProtocol.Message.read(input, maxData,
						protocolVersion <= AdbProtocol.A_VERSION_MIN);
				handleMessage(message);
			}
		} catch (IOException e) {
			if (failure == null)
				failure = e;
		} catch (GeneralSecurityException | RuntimeException e) {
			if (failure == null)
				failure = new IOException(e.getMessage(), e);
		} finally {
			close();
		}
	}

	public final void handleMessage(AdbProtocol.Message message) throws IOException, GeneralSecurityException {
		switch (message.command) {
			case AdbProtocol.A_CNXN:
				protocolVersion = message.arg0;
				maxData = message.arg1;
				synchronized (this) {
					connected = true;
					notifyAll();
				}
				break;
			case AdbProtocol.A_AUTH:
				if (message.arg0 != AdbProtocol.AUTH_TYPE_TOKEN)
					break;
				// The first token is signed; a second one means the key is unknown, so the public
				// key goes next for the user to accept on the device.
				if (!sentSignature) {
					sentSignature = true;
					Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
					cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPrivateKey());
					cipher.update(AdbProtocol.SHA1_DIGEST_INFO);
					sendPacket(AdbProtocol.createAuth(AdbProtocol.AUTH_TYPE_SIGNATURE, cipher.doFinal(message.payload)));
				} else {
					RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublicKey();
					sendPacket(AdbProtocol.createAuth(AdbProtocol.AUTH_TYPE_RSA_PUBLIC,
							AdbProtocol.encodePublicKey(publicKey, deviceName)));
				}
				break;
			case AdbProtocol.A_OKAY: {
				AdbStream stream = streams.get(message.arg1);
				if (stream != null) {
					stream.setRemoteId(message.arg0);
					stream.onOkayReceived(message.payload);
				}
				break;
			}
			case AdbProtocol.A_WRTE: {
				AdbStream stream = streams.get(message.arg1);
				if (stream != null) {
					stream.enqueueData(message.payload);
					if (!stream.delayedAck)
						stream.sendReady();
				}
				break;
			}
			case AdbProtocol.A_CLSE: {
				AdbStream stream = streams.remove(message.arg1);
				if (stream != null)
					stream.markClosed(true);
				break;
			}
			default:
				// OPEN from the device and STLS are not supported
				throw new IOException("Unsupported ADB command 0x" + Integer.toHexString(message.command));
		}
	}

	public AdbStream open(String destination) throws IOException, InterruptedException {
		if (!isConnected())
			throw new IOException("Not connected to ADB");
		int localId = lastLocalId.incrementAndGet();
		AdbStream stream = new AdbStream(this, localId);
		streams.put(localId, stream);
		sendPacket(AdbProtocol.createOpen(localId, destination));
		try {
			// waitForOpen is false as well for a stream that the device opened and closed at once (a
			// command without output): that one was opened, and its reader sees the end
			if (!stream.waitForOpen(openTimeoutMillis) && !stream.opened)
				throw new IOException("Stream open actively rejected by remote peer: " + destination);
		} catch (IOException | InterruptedException e) {
			streams.remove(localId);
			throw e;
		}
		return stream;
	}

	public int getMaxPayloadSize() throws IOException, InterruptedException {
		return maxData;
	}

	/**
	 * The host's CNXN advertises no features, so adbd never turns on delayed ACK.
	 */
	public boolean isDelayedAckEnabled() {
		return false;
	}

	public boolean isConnected() {
		return connected && !closed;
	}

	public final void sendPacket(byte[] message) throws IOException {
		synchronized (writeLock) {
			output.write(message);
			output.flush();
		}
	}

	/**
	 * Failures are left to the reader thread, which ends the connection when the socket breaks.
	 */
	public void sendMessage(byte[] message) {
		try {
			sendPacket(message);
		} catch (IOException ignored) {
		}
	}

	/**
	 * queueLastChunk marks the last chunk before the writer waits for the device (an OKAY, or more
	 * credit): it is sent at once. Other chunks may stay buffered until flush.
	 */
	public void writeData(int localId, int remoteId, byte[] data, int offset, int length, boolean queueLastChunk) throws IOException {
		if (!isConnected())
			throw new IOException("ADB connection lost");
		synchronized (writeLock) {
			output.write(AdbProtocol.createWrite(localId, remoteId, data, offset, length));
			if (queueLastChunk)
				output.flush();
		}
	}

	public void flush() throws IOException {
		synchronized (writeLock) {
			output.flush();
		}
	}

	@Override
	public void close() {
		synchronized (this) {
			if (closed)
				return;
			closed = true;
			connected = false;
			notifyAll();
		}
		try {
			if (socket != null)
				socket.close();
		} catch (IOException ignored) {
		}
		// Streams keep what they already received; readers drain it, then see the end
		for (AdbStream stream : streams.values())
			stream.markClosed(true);
		streams.clear();
	}
}
