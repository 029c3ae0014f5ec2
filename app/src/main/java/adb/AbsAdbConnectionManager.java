package adb;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Holds at most one ADB connection, made with the subclass's key, certificate and device name.
 */
public abstract class AbsAdbConnectionManager {
	private final Object lock = new Object();
	private AdbConnection adbConnection;
	private int api = 1;
	private long timeout = 10;
	private TimeUnit timeoutUnit = TimeUnit.SECONDS;

	protected abstract Certificate getCertificate();

	protected abstract String getDeviceName();

	protected abstract PrivateKey getPrivateKey();

	/**
	 * The Android API level of this side; it picks the protocol version and payload size offered.
	 */
	public void setApi(int api) {
		this.api = api;
	}

	/**
	 * How long connect waits for the device's CNXN, and a stream for its OKAY.
	 */
	public void setTimeout(long timeout, TimeUnit unit) {
		this.timeout = timeout;
		this.timeoutUnit = unit;
	}

	/**
	 * Replaces any earlier connection. False when the device did not answer in time (for example
	 * while the user has not yet allowed this key).
	 */
	public boolean connect(String host, int port) throws IOException, InterruptedException {
		AdbKeyPair keyPair = new AdbKeyPair(Objects.requireNonNull(getPrivateKey()), Objects.requireNonNull(getCertificate()));
		AdbConnection connection = new AdbConnection(host, port, keyPair, getDeviceName(), api);
		synchronized (lock) {
			if (adbConnection != null)
				adbConnection.close();
			adbConnection = connection;
		}
		return connection.connect(timeout, timeoutUnit);
	}

	public void disconnect() throws IOException {
		synchronized (lock) {
			if (adbConnection != null) {
				adbConnection.close();
				adbConnection = null;
			}
		}
	}

	/**
	 * True while the socket is open and the device's CNXN has been received.
	 */
	public boolean isConnected() {
		AdbConnection connection;
		synchronized (lock) {
			connection = adbConnection;
		}
		return connection != null && connection.isConnected();
	}

	public AdbStream openStream(String destination) throws IOException, InterruptedException {
		AdbConnection connection;
		synchronized (lock) {
			connection = adbConnection;
		}
		if (connection == null)
			throw new IOException("Not connected to ADB");
		return connection.open(destination);
	}

	/**
	 * Pairing with a wireless-debugging pairing code, in the device stand-in's plain exchange (not
	 * the TLS/SPAKE2 one of a real device, see README): one line "PAIR <code> <public key> <name>",
	 * answered "OK <model>" when the device now trusts this key, or "FAIL <reason>" (false).
	 */
	public boolean pair(String host, int port, String pairingCode) throws Exception {
		RSAPublicKey key = (RSAPublicKey) Objects.requireNonNull(getCertificate()).getPublicKey();
		String keyText = new String(AdbProtocol.encodePublicKey(key, getDeviceName()), StandardCharsets.UTF_8).replace("\0", "");
		int millis = (int) timeoutUnit.toMillis(timeout);
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), millis);
			socket.setSoTimeout(millis);
			OutputStream out = socket.getOutputStream();
			out.write(("PAIR " + pairingCode + " " + keyText + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			String reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
			if (reply == null)
				throw new IOException("No answer from the pairing service");
			return reply.startsWith("OK");
		}
	}
}
