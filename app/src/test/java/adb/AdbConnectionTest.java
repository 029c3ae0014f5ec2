/*
 * Runs AdbConnection against a fake device that accepts one loopback socket and trades raw ADB
 * messages built and parsed with AdbProtocol. makeKey creates one RSA key and self-signed
 * certificate for the whole class. Each test first calls startDevice, which binds the server on a
 * free port, and then calls connection(), which reads that port, so this order is required. The
 * device script runs on the executor. Its Future hands back the script's return value, or the
 * assertion that failed inside it, when the test calls get. tearDown interrupts any device still
 * waiting and closes the server.
 */
package adb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** AdbConnection against an in-test device speaking raw ADB messages on loopback. */
public class AdbConnectionTest {
	/**
	 * RSA pair the fake device uses to check the client's signature and to compare the modulus it
	 * receives.
	 */
	static KeyPair keys;
	/**
	 * Private key and certificate the client authenticates with. Every test shares it.
	 */
	static AdbKeyPair adbKeys;

	/**
	 * One thread runs one device script at a time. shutdownNow in tearDown interrupts a script
	 * still blocked on a latch.
	 */
	final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Assigned by startDevice. connection() and tearDown both read it.
	 */
	ServerSocket server;

	/**
	 * The device side of a test. Its return value becomes the result of the Future that
	 * startDevice returns.
	 */
	interface Device {
		Object serve(Socket socket) throws Exception;
	}

	/**
	 * The 2048-bit size gives the 256-byte modulus the auth test reads back. The certificate is
	 * valid from now for 86400000 ms, which is 24 hours.
	 */
	@BeforeClass
	public static void makeKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=test");
		adbKeys = new AdbKeyPair(keys.getPrivate(), new JcaX509CertificateConverter().getCertificate(
				new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L),
						name, keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()))));
	}

	@After
	public void tearDown() throws IOException {
		executor.shutdownNow();
		server.close();
	}

	/**
	 * Port 0 picks a free ephemeral port, and the backlog is 1. The try-with-resources closes the
	 * accepted socket when serve returns or throws, and the client sees that as a hang-up.
	 */
	Future<Object> startDevice(Device device) throws IOException {
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		return executor.submit((Callable<Object>) () -> {
			try (Socket socket = server.accept()) {
				return device.serve(socket);
			}
		});
	}

	/**
	 * The client name passed here reappears at the end of the public-key payload that the auth
	 * test checks.
	 */
	AdbConnection connection() {
		return new AdbConnection("127.0.0.1", server.getLocalPort(), adbKeys, "ADB助手", 28);
	}

	static AdbProtocol.Message read(Socket socket) throws IOException {
		return AdbProtocol.Message.read(socket.getInputStream(), 1 << 20, true);
	}

	/**
	 * The flush pushes each message out at once, so the client never waits on buffered bytes.
	 */
	static void send(Socket socket, byte[] message) throws IOException {
		socket.getOutputStream().write(message);
		socket.getOutputStream().flush();
	}

	/** Answers CNXN with maxdata 4096 and the OPEN with OKAY; returns the client's local id. */
	static int acceptAndOpen(Socket socket) throws IOException {
		assertEquals(AdbProtocol.A_CNXN, read(socket).command);
		// The 4096 sent here as maxdata is the limit the client must split its writes to, as the
		// large-write test checks.
		send(socket, AdbProtocol.createMessage(AdbProtocol.A_CNXN, 0x01000001, 4096, "device::\0".getBytes(StandardCharsets.UTF_8)));
		AdbProtocol.Message open = read(socket);
		assertEquals(AdbProtocol.A_OPEN, open.command);
		// 100 is the device's id for the stream. Every later message from the device names 100 as
		// sender and the client's id as receiver.
		send(socket, AdbProtocol.createReady(100, open.arg0));
		return open.arg0;
	}

	@Test(timeout = 20000)
	public void authRefusedFailsConnectAfterSignatureAndPublicKey() throws Exception {
		Future<Object> device = startDevice(socket -> {
			AdbProtocol.Message cnxn = read(socket);
			assertEquals(AdbProtocol.A_CNXN, cnxn.command);
			// The client must announce version 0x01000001 and a maxdata of 1 << 20, which is
			// 1048576 bytes.
			assertEquals(0x01000001, cnxn.arg0);
			assertEquals(1 << 20, cnxn.arg1);
			// A 20-byte token, the size of a SHA-1 digest, filled with 7s so the expected
			// plaintext is known.
			byte[] token = new byte[20];
			Arrays.fill(token, (byte) 7);
			send(socket, AdbProtocol.createAuth(AdbProtocol.AUTH_TYPE_TOKEN, token));
			AdbProtocol.Message signature = read(socket);
			assertEquals(AdbProtocol.AUTH_TYPE_SIGNATURE, signature.arg0);
			// Decrypting with the public key undoes the private-key PKCS#1 signature. The result
			// must be the digest-info prefix followed by the raw token, 35 bytes in all, so the
			// client signs the token as if it were a SHA-1 digest.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, keys.getPublic());
			ByteBuffer expected = ByteBuffer.allocate(35).put(AdbProtocol.SHA1_DIGEST_INFO).put(token);
			assertArrayEquals(expected.array(), cipher.doFinal(signature.payload));
			// The key is not known: ask again, take the public key, then refuse by hanging up
			send(socket, AdbProtocol.createAuth(AdbProtocol.AUTH_TYPE_TOKEN, token));
			AdbProtocol.Message publicKey = read(socket);
			assertEquals(AdbProtocol.AUTH_TYPE_RSA_PUBLIC, publicKey.arg0);
			String text = new String(publicKey.payload, StandardCharsets.UTF_8);
			assertTrue(text, text.endsWith(" ADB助手\0"));
			// The key text is base64 up to the first space and is read little-endian. The first
			// word must be 64, and 64 four-byte words make the 256-byte modulus read below.
			ByteBuffer key = ByteBuffer.wrap(Base64.getDecoder().decode(text.substring(0, text.indexOf(' '))))
					.order(ByteOrder.LITTLE_ENDIAN);
			assertEquals(64, key.getInt());
			key.getInt();
			byte[] modulus = new byte[256];
			// The modulus is stored least significant byte first. Filling from index 255 down
			// turns it into the big-endian order that BigInteger(1, …) expects.
			for (int i = 255; i >= 0; i--)
				modulus[i] = key.get();
			assertEquals(((RSAPublicKey) keys.getPublic()).getModulus(), new BigInteger(1, modulus));
			// Returning closes the socket without accepting the key, which is the refusal.
			return null;
		});
		AdbConnection connection = connection();
		assertThrows(IOException.class, () -> connection.connect(5, TimeUnit.SECONDS));
		// get rethrows, wrapped in an ExecutionException, any assertion that failed on the device
		// side.
		device.get(5, TimeUnit.SECONDS);
	}

	@Test(timeout = 20000)
	public void remoteCloseEndsReadingAfterQueuedData() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		Future<Object> device = startDevice(socket -> {
			int localId = acceptAndOpen(socket);
			send(socket, AdbProtocol.createWrite(100, localId, "hello".getBytes(), 0, 5));
			assertEquals(AdbProtocol.A_OKAY, read(socket).command);
			send(socket, AdbProtocol.createClose(100, localId));
			// Waiting on the latch keeps the socket open. The connection then stays up while only
			// the stream is closed, which the isConnected check below needs.
			return done.await(5, TimeUnit.SECONDS);
		});
		AdbConnection connection = connection();
		assertTrue(connection.connect(5, TimeUnit.SECONDS));
		AdbStream stream = connection.open("shell:echo hello");
		// The CLSE arrives while the data is still queued: the data is read first, then -1
		while (!stream.remoteClosed)
			Thread.sleep(10);
		// readAllBytes returns the five queued bytes before it reports the end.
		assertEquals("hello", new String(stream.openInputStream().readAllBytes()));
		// A close from the device marks the stream closed, yet the shared connection survives.
		assertTrue(stream.isClosed());
		assertTrue(connection.isConnected());
		done.countDown();
		// await returns true only if countDown came within 5 seconds, so a client that stalled
		// before that point fails here.
		assertEquals(true, device.get(5, TimeUnit.SECONDS));
		connection.close();
	}

	@Test(timeout = 20000)
	public void remoteCloseAfterEverythingWasReadEndsTheStream() throws Exception {
		CountDownLatch drained = new CountDownLatch(1);
		CountDownLatch done = new CountDownLatch(1);
		Future<Object> device = startDevice(socket -> {
			int localId = acceptAndOpen(socket);
			send(socket, AdbProtocol.createWrite(100, localId, "hello".getBytes(), 0, 5));
			assertEquals(AdbProtocol.A_OKAY, read(socket).command);
			// This latch holds back the CLSE until the client has consumed all five bytes, so the
			// close meets an empty queue.
			drained.await(5, TimeUnit.SECONDS);
			send(socket, AdbProtocol.createClose(100, localId));
			return done.await(5, TimeUnit.SECONDS);
		});
		AdbConnection connection = connection();
		assertTrue(connection.connect(5, TimeUnit.SECONDS));
		InputStream input = connection.open("shell:echo hello").openInputStream();
		assertEquals(5, input.read(new byte[5]));
		drained.countDown();
		// The CLSE arrives while the reader waits with nothing queued: end of stream, not an error
		assertEquals(-1, input.read());
		done.countDown();
		assertEquals(true, device.get(5, TimeUnit.SECONDS));
		connection.close();
	}

	@Test(timeout = 20000)
	public void largeWriteIsSplitIntoChunksOfMaxData() throws Exception {
		Future<Object> device = startDevice(socket -> {
			int localId = acceptAndOpen(socket);
			List<Integer> sizes = new ArrayList<>();
			ByteBuffer received = ByteBuffer.allocate(10000);
			// Each WRTE is answered with OKAY before the next is read. The loop stops once exactly
			// 10000 bytes have arrived.
			while (received.hasRemaining()) {
				AdbProtocol.Message write = read(socket);
				assertEquals(AdbProtocol.A_WRTE, write.command);
				sizes.add(write.payload.length);
				received.put(write.payload);
				send(socket, AdbProtocol.createReady(100, localId));
			}
			assertArrayEquals(data(), received.array());
			return sizes;
		});
		AdbConnection connection = connection();
		assertTrue(connection.connect(5, TimeUnit.SECONDS));
		connection.open("sync:").openOutputStream().write(data());
		// 10000 bytes split at the device's maxdata of 4096 gives 4096 + 4096 + 1808. The client's
		// own 1 << 20 is not the limit that applies.
		assertEquals(Arrays.asList(4096, 4096, 1808), device.get(5, TimeUnit.SECONDS));
		connection.close();
	}

	/**
	 * The (byte) cast makes the values cycle through 0 to 255, so a chunk sent out of order
	 * changes the compared array.
	 */
	static byte[] data() {
		byte[] data = new byte[10000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		return data;
	}
}
