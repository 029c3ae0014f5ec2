/*
 * Connects to an Android device over the ADB protocol, either directly by TCP host and port or by
 * serial through a UsbAdbBridge that exposes a loopback port, and then runs shell commands, lists
 * directories and pulls or pushes files over "sync:" streams. Connect, probe and teardown run
 * under the shared lock and report to stateMachine, and the endpoint fields host, port, serial and
 * connection are set only after a successful connect and cleared by resetConnectionState.
 * Transfers register their stream with transferTracker under a listener, so cancelTransfer can
 * close the stream from another thread and the blocked read or write fails. The RSA key and
 * certificate used to authenticate are loaded from app storage or generated once and saved there.
 */
package app.adb;

import android.content.Context;
import android.os.Build;

import com.bramerio.adbassist.APP;

import adb.AbsAdbConnectionManager;
import adb.AdbStream;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class AdbClient extends AbsAdbConnectionManager {
	/**
	 * Worker pools used by the async wrappers; a false return from one of its execute methods is
	 * treated by callers as the client having been released.
	 */
	public final ThreadPools taskExecutor = new ThreadPools(4, 8, 4, 1);
	/**
	 * Guards the connect, probe and teardown sequences so two threads cannot open or close the
	 * session at the same time.
	 */
	public final Object lock = new Object();
	public final ConnectionStateHolder stateMachine = new ConnectionStateHolder();
	/**
	 * Maps each TransferListener to the stream its transfer is using, so cancelTransfer can find
	 * and close that stream.
	 */
	public final CloseableRegistry transferTracker = new CloseableRegistry();

	public String host;
	/**
	 * -1 means no endpoint is recorded; resetConnectionState restores it.
	 */
	public int port = -1;
	public String serial;
	/**
	 * Set only for serial sessions made by openLocalSession, and closed and cleared by
	 * closeSocket.
	 */
	public UsbAdbBridge connection;
	public PrivateKey privateKey;
	public Certificate certificate;

	public enum ConnectionState {
		DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING, RELEASED
	}

	public static class DirEntry {
		public final String name;
		public final int mode;
		public final long size;
		public final long modifiedTime;

		public DirEntry(String name, int mode, long size, long modifiedTime) {
			this.name = name;
			this.mode = mode;
			this.size = size;
			this.modifiedTime = modifiedTime;
		}

		public boolean isDirectory() {
			// Only the 0x4000 bit is tested: for example, mode 0x41ED gives true and 0x81A4 gives
			// false.
			return (mode & 0x4000) != 0;
		}
	}

	/**
	 * Holds one "sync:" stream for pushes; close is idempotent and also drops the listener's
	 * registration, so cancelTransfer no longer reaches the closed stream.
	 */
	public final class SyncSession implements Closeable {
		public final AdbStream connection;
		public final TransferListener listener;
		public final FilePusher pusher;
		public boolean closed;

		public SyncSession(AdbStream connection, TransferListener listener) throws IOException, InterruptedException {
			this.connection = connection;
			this.listener = listener;
			int payloadSize = connection.getMaxPayloadSize();
			// A reported payload of 8 bytes or less cannot hold an 8-byte packet header plus data,
			// so 65544 (65536 data bytes plus the header) is used instead.
			if (payloadSize <= 8) {
				payloadSize = 65544;
			}
			this.pusher = new FilePusher(connection.openInputStream(), connection.openOutputStream(), listener, payloadSize);
			if (listener != null) {
				// Registering lets cancelTransfer close this stream while a push is blocked on it.
				transferTracker.register(listener, connection);
			}
		}

		public void push(InputStream in, long size, String remotePath, int mode) throws IOException {
			if (closed) {
				throw new IOException("ADB sync连接已关闭");
			}
			pusher.pushData(in, size, remotePath, mode);
		}

		@Override
		public void close() {
			if (closed) {
				return;
			}
			closed = true;
			if (listener != null) {
				// Only removes the mapping if it still points at this stream, so a newer transfer
				// reusing the same listener is left registered.
				transferTracker.unregisterIfMatches(listener, connection);
			}
			try {
				connection.close();
			} catch (IOException ignored) {
			}
		}
	}

	public static final class FilePusher {
		public final InputStream input;
		public final OutputStream output;
		public final TransferListener listener;
		public final int bufferSize;
		public final int chunkSize;

		public FilePusher(InputStream input, OutputStream output, TransferListener listener, int maxPayloadSize) {
			this.input = input;
			this.output = output;
			this.listener = listener;
			// chunkSize leaves 8 bytes per packet for the header and caps data at 65536: a
			// 4096-byte payload gives chunks of 4088, while 1048576 gives chunks of 65536, packed
			// several to a buffer.
			this.bufferSize = maxPayloadSize <= 8 ? 65544 : maxPayloadSize;
			this.chunkSize = Math.max(1, Math.min(65536, bufferSize - 8));
		}

		/**
		 * Sends SEND with "path,mode", then streams DATA packets and a final DONE, and finally
		 * reads the OKAY or FAIL reply; a second thread reads the source while this one writes,
		 * using two buffers that circulate between the empty and filled queues.
		 */
		public void pushData(InputStream data, long size, String remotePath, int mode) throws IOException {
			checkCancelled(listener);
			sendSyncRequest(output, "SEND", remotePath + "," + mode);
			BlockingQueue<PushChunk> emptyChunks = new ArrayBlockingQueue<>(2);
			BlockingQueue<PushChunk> filledChunks = new ArrayBlockingQueue<>(2);
			emptyChunks.offer(new PushChunk(bufferSize));
			emptyChunks.offer(new PushChunk(bufferSize));
			AtomicReference<Throwable> prefetchError = new AtomicReference<>(null);
			AtomicBoolean stopped = new AtomicBoolean(false);
			// Fills the two buffers with DATA/DONE packets from the source while this thread sends them
			Thread prefetchThread = new Thread(() -> {
				// The buffer being filled; it can hold several DATA packets before it is handed
				// over, e.g. a 1048576-byte buffer takes 15 full 65544-byte packets and then one
				// of 65408 data bytes.
				PushChunk pending = null;
				try {
					while (!stopped.get()) {
						if (pending == null) {
							// The timed poll lets the loop notice the stopped flag instead of
							// blocking forever when the sender has quit.
							pending = emptyChunks.poll(200, TimeUnit.MILLISECONDS);
							if (pending == null) {
								continue;
							}
						}
						int offset = pending.offset;
						int available = pending.data.length - offset;
						int maxData = Math.min(chunkSize, available - 8);
						// No room for another header plus at least one byte, so the buffer is full
						// and goes to the sender.
						if (maxData <= 0) {
							filledChunks.put(pending);
							pending = null;
							continue;
						}
						int dataStart = offset + 8;
						int readBytes = 0;
						int read;
						// Reads until the packet is full or the source reports end of stream, so
						// every packet but the last carries exactly maxData bytes.
						while (readBytes < maxData && (read = data.read(pending.data, dataStart + readBytes, maxData - readBytes)) >= 0) {
							if (read == 0) {
								continue;
							}
							readBytes += read;
						}
						// A read of zero bytes means end of source: a DONE packet is appended,
						// moving to a fresh buffer if fewer than 8 bytes remain in this one.
						if (readBytes == 0) {
							if (pending.data.length - pending.offset < 8) {
								filledChunks.put(pending);
								pending = emptyChunks.take();
							}
							// DONE carries the current time in seconds as its value.
							writeChunkHeader(pending.data, pending.offset, "DONE", (int) (System.currentTimeMillis() / 1000));
							pending.offset += 8;
							pending.done = true;
							filledChunks.put(pending);
							pending = null;
							break;
						}
						writeChunkHeader(pending.data, pending.offset, "DATA", readBytes);
						pending.offset += 8 + readBytes;
						// count tracks payload bytes only, without headers, so progress matches
						// the source size.
						pending.count += readBytes;
					}
				} catch (Throwable throwable) {
					// Exceptions raised after stopping, such as the interrupt from the finally
					// block below, are not reported as read errors.
					if (!stopped.get()) {
						prefetchError.compareAndSet(null, throwable);
					}
				} finally {
					if (pending != null) {
						// A partly filled buffer left by an error or stop is still handed over so
						// the sender can write what was read.
						filledChunks.offer(pending);
					}
				}
			}, "adb-push-prefetch");
			try {
				prefetchThread.start();
				long transferred = 0L;
				// size is passed through unchanged as the progress total.
				notifyProgress(listener, 0L, size);
				while (true) {
					checkCancelled(listener);
					Throwable error = prefetchError.get();
					if (error != null) {
						if (error instanceof IOException) {
							throw (IOException) error;
						}
						throw new IOException("读取上传源文件失败", error);
					}
					PushChunk handled;
					try {
						// Polling every 200 ms lets cancellation and prefetch errors be checked
						// even while no buffer is ready.
						handled = filledChunks.poll(200, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						throw new InterruptedIOException("Push transfer interrupted");
					}
					if (handled == null) {
						if (!prefetchThread.isAlive()) {
							error = prefetchError.get();
							if (error != null) {
								if (error instanceof IOException) {
									throw (IOException) error;
								}
								throw new IOException("读取上传源文件失败", error);
							}
							// Chunks queued just before the thread exited are still sent.
							if (!filledChunks.isEmpty()) {
								continue;
							}
							break;
						}
						continue;
					}
					checkCancelled(listener);
					// Writes the whole buffer, which may hold several DATA packets and the DONE
					// packet, in one call.
					if (handled.offset > 0) {
						output.write(handled.data, 0, handled.offset);
						transferred += handled.count;
						notifyProgress(listener, transferred, size);
					}
					boolean done = handled.done;
					// The buffer goes back to the empty queue so the prefetch thread can reuse it;
					// only two buffers ever exist.
					handled.reset();
					emptyChunks.offer(handled);
					if (done) {
						output.flush();
						break;
					}
				}
				// The device answers the DONE packet with OKAY or FAIL; a FAIL message becomes an
				// IOException.
				checkSyncReply(input);
				checkCancelled(listener);
			} catch (IOException e) {
				// If the failure was caused by cancellation, the cancellation exception is thrown
				// instead of the IO error.
				checkCancelled(listener);
				throw e;
			} finally {
				// Stops and interrupts the prefetch thread on every exit path, waiting at most one
				// second for it to end.
				stopped.set(true);
				prefetchThread.interrupt();
				try {
					prefetchThread.join(1000L);
				} catch (InterruptedException ignored) {
				}
			}
		}

		public static final class PushChunk {
			public final byte[] data;
			public int offset;
			public int count;
			public boolean done;

			public PushChunk(int size) {
				this.data = new byte[size];
				this.offset = 0;
				this.count = 0;
				this.done = false;
			}

			public void reset() {
				this.offset = 0;
				this.count = 0;
				this.done = false;
			}
		}
	}

	/**
	 * Sets the API level and a five-second timeout on the base manager, then loads or creates the
	 * identity that getPrivateKey and getCertificate return.
	 */
	public AdbClient() {
		try {
			setApi(Build.VERSION.SDK_INT);
			setTimeout(5L, TimeUnit.SECONDS);
			APP context = APP.Companion.getInstance();
			privateKey = loadPrivateKey(context);
			certificate = loadCertificate(context);
			// No stored key yet: create an RSA key pair and a self-signed certificate
			if (privateKey == null) {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(2048, SecureRandom.getInstance("SHA1PRNG"));
				KeyPair pair = generator.generateKeyPair();
				PublicKey publicKey = pair.getPublic();
				privateKey = pair.getPrivate();
				// The generated certificate is valid from now until one day later.
				long expiry = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1);
				X500Name subject = new X500Name("CN=My Awesome App");
				Date notBefore = new Date();
				Date notAfter = new Date(expiry);
				// Version 3, self-signed: the subject is also the issuer. Masking keeps the serial
				// number non-negative.
				X509v3CertificateBuilder template = new JcaX509v3CertificateBuilder(subject,
						BigInteger.valueOf(new Random().nextInt() & Integer.MAX_VALUE), notBefore, notAfter, subject, publicKey);
				template.addExtension(Extension.subjectKeyIdentifier, false,
						new JcaX509ExtensionUtils().createSubjectKeyIdentifier(publicKey));
				// PrivateKeyUsagePeriod: notBefore [0] and notAfter [1] as GeneralizedTime.
				template.addExtension(Extension.privateKeyUsagePeriod, false, new DERSequence(new ASN1Encodable[]{
						new DERTaggedObject(false, 0, new DERGeneralizedTime(notBefore)),
						new DERTaggedObject(false, 1, new DERGeneralizedTime(notAfter))}));
				certificate = new JcaX509CertificateConverter().getCertificate(
						template.build(new JcaContentSignerBuilder("SHA512withRSA").build(privateKey)));
				// Both are saved so later instances load the same key instead of generating a new
				// one.
				savePrivateKey(context, privateKey);
				saveCertificate(context, certificate);
			}
		} catch (Throwable t) {
			// Any failure, checked or not, leaves the constructor unwrapped.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Closes the bridge and clears every recorded endpoint field; it does not touch the state
	 * holder.
	 */
	public final void resetConnectionState() {
		closeSocket();
		serial = null;
		host = null;
		port = -1;
	}

	public boolean executeTask(Runnable task) {
		return taskExecutor.executeOnFirstPool(task);
	}

	public Future<?> submitCallable(Callable<?> callable) {
		return taskExecutor.submitToThirdPool(callable);
	}

	public boolean offerTask(Runnable task) {
		return taskExecutor.executeOnFourthPool(task);
	}

	public boolean postTask(Runnable task) {
		return taskExecutor.executeOnSecondPool(task);
	}

	/**
	 * Runs the task on the first pool; if the pool refuses it, the callback, when present, gets an
	 * IllegalStateException and false is returned.
	 */
	public final boolean submitTask(Runnable task, ResultCallback callback) {
		if (executeTask(task)) {
			return true;
		}
		if (callback != null) {
			callback.onError(new IllegalStateException("ADB会话已释放"));
		}
		return false;
	}

	/**
	 * Probes or opens a TCP session on a pool thread and reports the boolean result or the thrown
	 * error to the callback.
	 */
	public void connectAsync(final String host, final int port, final ResultCallback callback) {
		submitTask(new Runnable() {
			@Override
			public void run() {
				try {
					boolean connected = probeConnection(AdbClient.this, host, port);
					if (callback != null) {
						callback.onResult(connected);
					}
				} catch (Throwable throwable) {
					if (callback != null) {
						callback.onError(throwable);
					}
				}
			}
		}, callback);
	}

	public boolean isTcpConnected(String host, int port) throws IOException, InterruptedException {
		return ensureTcpConnected(host, port);
	}

	public void isTcpConnectedAsync(String host, int port, ResultCallback callback) {
		submitTask(new Runnable() {
			@Override
			public void run() {
				try {
					boolean connected = isTcpConnected(host, port);
					if (callback != null) {
						callback.onResult(connected);
					}
				} catch (Throwable throwable) {
					if (callback != null) {
						callback.onError(throwable);
					}
				}
			}
		}, callback);
	}

	/**
	 * Reuses the current session when it belongs to this serial and a shell echo still works;
	 * otherwise opens a new session through a USB bridge and checks that it is bound to the
	 * serial.
	 */
	public boolean isAdbConnected(String serial) throws IOException, InterruptedException {
		synchronized (lock) {
			if (isSerialAlive(serial)) {
				stateMachine.markConnected();
				return stateMachine.updateAfterDisconnect(super.isConnected()) == ConnectionState.CONNECTED;
			}
			return openLocalSession(serial) && isSerialConnected(serial);
		}
	}

	public void isAdbConnectedAsync(String serial, ResultCallback callback) {
		submitTask(new Runnable() {
			@Override
			public void run() {
				try {
					boolean connected = isAdbConnected(serial);
					if (callback != null) {
						callback.onResult(connected);
					}
				} catch (Throwable throwable) {
					if (callback != null) {
						callback.onError(throwable);
					}
				}
			}
		}, callback);
	}

	public String shell(String command) {
		return shellWithListener(command, null);
	}

	/**
	 * Runs the command on a "shell:" stream and collects all output until end of stream, decoded
	 * as UTF-8 and trimmed; a listener lets cancelTransfer close the stream mid-read.
	 */
	public String shellWithListener(String command, TransferListener listener) {
		try {
			// Goes through this class's isConnected, so the state holder must also report
			// CONNECTED, not only the base connection.
			if (!isConnected()) {
				throw new IOException("ADB未连接");
			}
			AdbStream stream = super.openStream("shell:" + command);
			if (listener != null) {
				transferTracker.register(listener, stream);
			}
			byte[] buffer = new byte[65536];
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			try (InputStream input = stream.openInputStream()) {
				checkCancelled(listener);
				while (true) {
					checkCancelled(listener);
					int count;
					try {
						count = input.read(buffer);
					} catch (IOException e) {
						checkCancelled(listener);
						// A read failing because the stream was closed ends the output instead of
						// failing; the cancellation check just before still turns a cancelled read
						// into an error.
						if ("Stream closed.".equals(e.getMessage()) || "Stream closed".equals(e.getMessage())) {
							break;
						}
						throw e;
					}
					if (count < 0) {
						break;
					}
					output.write(buffer, 0, count);
				}
				checkCancelled(listener);
			} catch (IOException e) {
				checkCancelled(listener);
				throw e;
			} finally {
				if (listener != null) {
					// The listener is unregistered before the stream is closed, on success and
					// failure alike.
					transferTracker.unregisterIfMatches(listener, stream);
				}
				try {
					stream.close();
				} catch (IOException ignored) {
				}
			}
			return output.toString(StandardCharsets.UTF_8.name()).trim();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * The callback is used without a null check, so it must not be null.
	 */
	public void shellAsync(String command, ResultCallback callback) {
		submitTask(new Runnable() {
			@Override
			public void run() {
				try {
					callback.onResult(shell(command));
				} catch (Throwable throwable) {
					callback.onError(throwable);
				}
			}
		}, callback);
	}

	/**
	 * Like shellAsync but on the second pool; if that pool rejects the task the callback gets the
	 * error on the calling thread.
	 */
	public void shellPosted(String command, ResultCallback callback) {
		if (!postTask(new Runnable() {
			@Override
			public void run() {
				try {
					callback.onResult(shell(command));
				} catch (Throwable throwable) {
					callback.onError(throwable);
				}
			}
		})) {
			callback.onError(new IllegalStateException("ADB会话已释放"));
		}
	}

	public ConnectionState getConnectionState() {
		// Asks the state holder to reconcile its state with the base manager's live connection
		// flag.
		return stateMachine.updateAfterDisconnect(super.isConnected());
	}

	public boolean isConnected() {
		return getConnectionState() == ConnectionState.CONNECTED;
	}

	public boolean isConnectedTo(String host, int port) {
		return getConnectionState() == ConnectionState.CONNECTED && matchesEndpoint(host, port);
	}

	public final boolean isShellAlive() {
		try {
			// Any failure, including not being connected, yields false.
			return shell("echo adbassist_alive").contains("adbassist_alive");
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * Compares only the recorded fields and the base connection, without sending anything to the
	 * device.
	 */
	public final boolean matchesEndpoint(String host, int port) {
		return super.isConnected() && host != null && host.equals(this.host) && port == this.port;
	}

	public final boolean isEndpointAlive(String host, int port) {
		return super.isConnected() && host != null && host.equals(this.host) && port == this.port && isShellAlive();
	}

	public boolean isSerialConnected(String serial) {
		// serial is set only by openLocalSession, so this is false for TCP sessions.
		return getConnectionState() == ConnectionState.CONNECTED && super.isConnected() && serial != null && serial.equals(this.serial);
	}

	public final boolean isSerialAlive(String serial) {
		return isSerialConnected(serial) && isShellAlive();
	}

	/**
	 * Sends LIST and reads DENT entries until DONE; each entry's header value is the mode,
	 * followed by 12 bytes holding size, modification time and name length.
	 */
	public List<DirEntry> listDirectory(String remoteDir) throws IOException, InterruptedException {
		if (!isConnected()) {
			throw new IOException("ADB未连接");
		}
		AdbStream syncConnection = super.openStream("sync:");
		try (InputStream input = syncConnection.openInputStream(); OutputStream output = syncConnection.openOutputStream()) {
			writeSyncRequest(output, "LIST", remoteDir);
			List<DirEntry> result = new ArrayList<>();
			while (true) {
				byte[] headerBytes = readBytes(input, 8);
				String header = new String(headerBytes, 0, 4, StandardCharsets.US_ASCII);
				int argument = readLeInt(headerBytes, 4);
				if ("DENT".equals(header)) {
					byte[] dentBytes = readBytes(input, 12);
					// Size and time are read as unsigned, so bytes FF FF FF FF give 4294967295
					// rather than -1.
					long size = Integer.toUnsignedLong(readLeInt(dentBytes, 0));
					long modifiedTime = Integer.toUnsignedLong(readLeInt(dentBytes, 4));
					int nameLength = readLeInt(dentBytes, 8);
					// Rejects negative or over-1-MiB name lengths before allocating a buffer of
					// that size.
					if (nameLength < 0 || nameLength > 1048576) {
						throw new IOException("ADB sync文件名长度异常");
					}
					byte[] nameBytes = readBytes(input, nameLength);
					String name = new String(nameBytes, StandardCharsets.UTF_8);
					// The "." and ".." entries are left out of the result.
					if (!".".equals(name) && !"..".equals(name)) {
						result.add(new DirEntry(name, argument, size, modifiedTime));
					}
				} else if ("DONE".equals(header)) {
					// DONE is followed by 12 bytes that carry no entry and are discarded.
					readBytes(input, 12);
					return result;
				} else if ("FAIL".equals(header)) {
					// A FAIL header's value is the length of the UTF-8 error message that follows;
					// a negative value reads nothing.
					byte[] errorBytes = readBytes(input, Math.max(argument, 0));
					String message = new String(errorBytes, StandardCharsets.UTF_8);
					throw new IOException(message);
				} else {
					throw new IOException("ADB sync返回异常: " + header);
				}
			}
		} finally {
			try {
				syncConnection.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Same as shutdown: tears down any session and releases the client.
	 */
	public void connect() {
		connectNotify(null);
	}

	/**
	 * Releases a client that is no longer needed, such as SessionManager's temporary pairing
	 * client.
	 */
	public void shutdown() {
		connectNotify(null);
	}

	/**
	 * Returns at once if the state holder refuses the move toward release; otherwise the teardown
	 * runs on a pool thread, or on the calling thread if the pool rejects it.
	 */
	public void connectNotify(ResultCallback callback) {
		if (!stateMachine.tryDisconnect(true)) {
			return;
		}
		Runnable task = new Runnable() {
			@Override
			public void run() {
				runConnectTask(AdbClient.this, callback);
			}
		};
		if (!executeTask(task)) {
			task.run();
		}
	}

	public static void runConnectTask(AdbClient client, ResultCallback callback) {
		client.connectWithCallback(callback);
	}

	/**
	 * Teardown runs under the lock; on failure the fields are cleared and the state released
	 * anyway, and the callback gets true or the error.
	 */
	public final void connectWithCallback(ResultCallback callback) {
		Throwable error = null;
		try {
			synchronized (lock) {
				doConnect(true);
			}
		} catch (Throwable throwable) {
			error = throwable;
			synchronized (lock) {
				resetConnectionState();
				stateMachine.release();
			}
		} finally {
			try {
				if (callback != null) {
					if (error == null) {
						callback.onResult(true);
					} else {
						callback.onError(error);
					}
				}
			} finally {
				// The pools are shut down in every outcome, even if the callback throws, so this
				// is the last use of this client's executors.
				taskExecutor.shutdownAll();
			}
		}
	}

	public final void doConnect(boolean release) throws IOException {
		// Whether or not disconnect() throws, the endpoint fields are cleared afterwards. The state ends as
		// released when release is true, otherwise as disconnecting.
		stateMachine.tryDisconnect(release);
		try {
			disconnect();
		} catch (Throwable throwable) {
			resetConnectionState();
			if (release) {
				stateMachine.release();
			} else {
				stateMachine.markDisconnecting();
			}
			throw throwable;
		}
		resetConnectionState();
		if (release) {
			stateMachine.release();
		} else {
			stateMachine.markDisconnecting();
		}
	}

	/**
	 * Ends any current session in the disconnecting state, then asks the state holder whether a
	 * new connect may begin; false means the caller must not connect.
	 */
	public final boolean tryReconnect() throws IOException {
		doConnect(false);
		return stateMachine.tryBeginConnect();
	}

	/**
	 * Closes the stream registered for the listener; the blocked transfer then fails and its own
	 * cancellation check reports the cancellation.
	 */
	public void cancelTransfer(TransferListener listener) {
		if (listener == null) {
			return;
		}
		Closeable connection = transferTracker.unregister(listener);
		if (connection == null) {
			return;
		}
		Runnable cancelTask = () -> {
			try {
				connection.close();
			} catch (IOException ignored) {
			}
		};
		// Closing may block, so it runs on a pool thread or, if the pool refuses, on a new daemon
		// thread rather than on the caller.
		if (!executeTask(cancelTask)) {
			Thread cancelThread = new Thread(cancelTask, "adb-transfer-cancel");
			cancelThread.setDaemon(true);
			cancelThread.start();
		}
	}

	/**
	 * Reuses a live session to the same endpoint; otherwise opens one and waits for a shell echo,
	 * and if none comes tears it down again to the disconnecting state and returns false.
	 */
	public final boolean ensureTcpConnected(String host, int port) throws IOException, InterruptedException {
		synchronized (lock) {
			if (isEndpointAlive(host, port)) {
				stateMachine.markConnected();
				return stateMachine.updateAfterDisconnect(super.isConnected()) == ConnectionState.CONNECTED;
			}
			if (!openTcpSession(host, port)) {
				return false;
			}
			if (waitForEndpoint(host, port)) {
				return true;
			}
			doConnect(false);
			return false;
		}
	}

	/**
	 * Tries up to five shell probes 250 ms apart, so a dead endpoint costs about 1.25 s of sleep
	 * plus the probe times.
	 */
	public final boolean waitForEndpoint(String host, int port) throws InterruptedException {
		if (!matchesEndpoint(host, port)) {
			return false;
		}
		for (int i = 0; i < 5; i++) {
			if (isEndpointAlive(host, port)) {
				return true;
			}
			Thread.sleep(250L);
		}
		return false;
	}

	/**
	 * Only runs once tryReconnect has ended the old session and allowed a new one.
	 */
	public final boolean openTcpSession(String host, int port) throws IOException, InterruptedException {
		if (!tryReconnect()) {
			return false;
		}
		try {
			if (!connect(host, port)) {
				resetAfterFailure();
				return false;
			}
			// host and port are recorded only after connect(host, port) succeeds. Every failure path leaves the
			// state disconnecting.
			this.host = host;
			this.port = port;
			stateMachine.markConnected();
			// The state holder must agree that the base connection is up; otherwise the session is
			// torn down and false returned.
			if (stateMachine.updateAfterDisconnect(super.isConnected()) != ConnectionState.CONNECTED) {
				resetAfterFailure();
				return false;
			}
			return true;
		} catch (IOException | InterruptedException | RuntimeException t) {
			resetAfterFailure();
			throw t;
		}
	}

	public final boolean openLocalSession(String serial) throws IOException, InterruptedException {
		if (!tryReconnect()) {
			return false;
		}
		try {
			// The bridge is stored before connect(host, port) so a failure path can close it through closeSocket.
			int localPort = (connection = new UsbAdbBridge(APP.Companion.getInstance(), serial)).start();
			if (!connect("127.0.0.1", localPort)) {
				resetAfterFailure();
				return false;
			}
			this.serial = serial;
			this.host = "127.0.0.1";
			this.port = localPort;
			stateMachine.markConnected();
			if (stateMachine.updateAfterDisconnect(super.isConnected()) != ConnectionState.CONNECTED) {
				resetAfterFailure();
				return false;
			}
			return true;
		} catch (IOException | InterruptedException | RuntimeException t) {
			resetAfterFailure();
			throw t;
		}
	}

	public final void resetAfterFailure() {
		try {
			// An IOException from disconnect() is ignored, and the state is cleared regardless.
			disconnect();
		} catch (IOException ignored) {
		} finally {
			resetConnectionState();
			stateMachine.markDisconnecting();
		}
	}

	/**
	 * Any error from closing the bridge is ignored so teardown always completes; serial is cleared
	 * even when there was no bridge.
	 */
	public final void closeSocket() {
		UsbAdbBridge connection = this.connection;
		if (connection != null) {
			try {
				connection.close();
			} catch (Throwable ignored) {
			}
			this.connection = null;
		}
		serial = null;
	}

	/**
	 * Overrides the base method to refuse opening a stream unless this client reports CONNECTED.
	 */
	public AdbStream openStream(String destination) {
		try {
			if (!isConnected()) {
				throw new IOException("ADB未连接");
			}
			return super.openStream(destination);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Passes -1 as the size, which reaches the listener as the progress total.
	 */
	public void pullFile(String remotePath, OutputStream output) {
		pullFileWithProgress(remotePath, output, -1L, null);
	}

	public byte[] pullFileBytes(String remotePath) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		pullFile(remotePath, output);
		return output.toByteArray();
	}

	/**
	 * Sends RECV and copies every DATA packet's payload to output until DONE; output is only
	 * flushed, never closed, so the caller keeps ownership of it.
	 */
	public void pullFileWithProgress(String remotePath, OutputStream output, long size, TransferListener listener) {
		try {
			if (!isConnected()) {
				throw new IOException("ADB未连接");
			}
			AdbStream syncConnection = super.openStream("sync:");
			if (listener != null) {
				transferTracker.register(listener, syncConnection);
			}
			try (InputStream input = syncConnection.openInputStream(); OutputStream out = syncConnection.openOutputStream()) {
				checkCancelled(listener);
				writeSyncRequest(out, "RECV", remotePath);
				long transferred = 0L;
				byte[] headerBytes = new byte[8];
				// A 256 KiB copy buffer reused for every DATA packet.
				byte[] buffer = new byte[262144];
				notifyProgress(listener, 0L, size);
				while (true) {
					checkCancelled(listener);
					readFully(input, headerBytes, 8);
					String header = new String(headerBytes, 0, 4, StandardCharsets.US_ASCII);
					// Little-endian decode identical to readLeInt.
					int argument = (headerBytes[4] & 0xFF)
						| ((headerBytes[5] & 0xFF) << 8)
						| ((headerBytes[6] & 0xFF) << 16)
						| ((headerBytes[7] & 0xFF) << 24);
					if ("DATA".equals(header)) {
						checkCancelled(listener);
						// Negative lengths are treated as zero; each packet's payload is copied
						// fully before the next header is read.
						copyBytes(input, output, Math.max(argument, 0), buffer);
						transferred += Math.max(argument, 0);
						notifyProgress(listener, transferred, size);
						continue;
					}
					if ("DONE".equals(header)) {
						break;
					}
					if ("FAIL".equals(header)) {
						byte[] errorBytes = readBytes(input, Math.max(argument, 0));
						String message = new String(errorBytes, StandardCharsets.UTF_8);
						throw new IOException(message);
					}
					throw new IOException("ADB sync返回异常: " + header);
				}
				output.flush();
			} catch (IOException e) {
				checkCancelled(listener);
				throw e;
			} finally {
				if (listener != null) {
					transferTracker.unregisterIfMatches(listener, syncConnection);
				}
				try {
					syncConnection.close();
				} catch (IOException ignored) {
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public void pushStream(InputStream inputStream, long size, String remotePath, int mode, TransferListener listener) throws IOException, InterruptedException {
		pushStreamInternal(inputStream, size, remotePath, mode, listener);
	}

	public void pushBytes(byte[] data, String remotePath, int mode) throws IOException, InterruptedException {
		pushStreamInternal(new ByteArrayInputStream(data), data.length, remotePath, mode, null);
	}

	/**
	 * try-with-resources closes the session first and then the caller's input stream, so the
	 * stream passed in is always closed here.
	 */
	public final void pushStreamInternal(InputStream inputStream, long size, String remotePath, int mode, TransferListener listener) throws IOException, InterruptedException {
		try (InputStream input = inputStream; SyncSession session = openSyncSession(listener)) {
			session.push(input, size, remotePath, mode);
		}
	}

	/**
	 * Checks this client's connection state first, then opens a "sync:" stream and wraps it in a
	 * session; the caller must close the session.
	 */
	public SyncSession openSyncSession(TransferListener listener) throws IOException, InterruptedException {
		if (!isConnected()) {
			throw new IOException("ADB未连接");
		}
		return new SyncSession(super.openStream("sync:"), listener);
	}

	public static String deviceName() {
		return "ADB助手";
	}

	@Override
	public String getDeviceName() {
		return deviceName();
	}

	@Override
	public Certificate getCertificate() {
		return certificate;
	}

	@Override
	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	/**
	 * Writes the certificate as PEM into the app's files directory, overwriting any earlier file.
	 */
	public static void saveCertificate(Context context, Certificate cert) {
		try {
			File certFile = new File(context.getFilesDir(), "cert.pem");
			try (OutputStream out = new FileOutputStream(certFile)) {
				Charset charset = StandardCharsets.UTF_8;
				out.write("-----BEGIN CERTIFICATE-----".getBytes(charset));
				out.write('\n');
				// 57 bytes give one line of 76 base64 characters.
				byte[] encoded = cert.getEncoded();
				for (int offset = 0; offset < encoded.length; offset += 57) {
					Base64.encode(encoded, offset, Math.min(57, encoded.length - offset), out);
					out.write('\n');
				}
				out.write('\n');
				out.write("-----END CERTIFICATE-----".getBytes(charset));
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Returns null when no file exists; a present but unparsable file throws.
	 */
	public static Certificate loadCertificate(Context context) {
		try {
			File certFile = new File(context.getFilesDir(), "cert.pem");
			if (!certFile.exists()) {
				return null;
			}
			try (InputStream input = new FileInputStream(certFile)) {
				CertificateFactory factory = CertificateFactory.getInstance("X.509");
				return factory.generateCertificate(input);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Stores the key's encoded form, the PKCS#8 bytes that loadPrivateKey parses.
	 */
	public static void savePrivateKey(Context context, PrivateKey privateKey) {
		try {
			File keyFile = new File(context.getFilesDir(), "private.key");
			try (OutputStream out = new FileOutputStream(keyFile)) {
				out.write(privateKey.getEncoded());
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Returns null when no key file exists; otherwise parses the file's bytes as a PKCS#8 RSA
	 * private key.
	 */
	public static PrivateKey loadPrivateKey(Context context) {
		try {
			File keyFile = new File(context.getFilesDir(), "private.key");
			if (!keyFile.exists()) {
				return null;
			}
			byte[] data = new byte[(int) keyFile.length()];
			try (InputStream input = new FileInputStream(keyFile)) {
				input.read(data);
			}
			KeyFactory factory = KeyFactory.getInstance("RSA");
			return factory.generatePrivate(new PKCS8EncodedKeySpec(data));
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public static boolean probeConnection(AdbClient client, String host, int port) throws IOException, InterruptedException {
		return client.ensureTcpConnected(host, port);
	}

	/**
	 * A null listener never counts as cancelled.
	 */
	public static void throwIfCancelled(TransferListener listener) throws InterruptedIOException {
		if (listener == null) {
			return;
		}
		listener.throwIfCancelled();
	}

	public static void sendSyncRequest(OutputStream output, String id, String path) throws IOException {
		writeSyncRequest(output, id, path);
	}

	/**
	 * The header length is the path's UTF-8 byte count, not its character count: "/sdcard/ä" has 9
	 * characters but sends 10 bytes, giving an 18-byte request.
	 */
	public static void writeSyncRequest(OutputStream output, String id, String path) throws IOException {
		byte[] pathBytes = path.getBytes(StandardCharsets.UTF_8);
		byte[] request = new byte[8 + pathBytes.length];
		writeSyncHeader(request, 0, id, pathBytes.length);
		System.arraycopy(pathBytes, 0, request, 8, pathBytes.length);
		// Header and path are written in one call and flushed at once so the request reaches the
		// device before any reply is read.
		output.write(request);
		output.flush();
	}

	/**
	 * Exceptions from the listener are swallowed so a faulty progress callback cannot abort a
	 * transfer.
	 */
	public static void notifyProgress(TransferListener listener, long bytes, long total) {
		if (listener == null) {
			return;
		}
		try {
			listener.onProgress(bytes, total);
		} catch (Throwable ignored) {
		}
	}

	public static void checkSyncReply(InputStream input) throws IOException {
		checkSyncStatus(input);
	}

	public static void writeChunkHeader(byte[] target, int offset, String id, int length) {
		writeSyncHeader(target, offset, id, length);
	}

	/**
	 * Copies exactly size bytes in pieces no larger than the buffer; end of stream before that
	 * throws.
	 */
	public static void copyBytes(InputStream input, OutputStream output, int size, byte[] buffer) throws IOException {
		int remaining = size;
		while (remaining > 0) {
			int count = input.read(buffer, 0, Math.min(buffer.length, remaining));
			if (count < 0) {
				throw new IOException("ADB sync连接已关闭");
			}
			output.write(buffer, 0, count);
			remaining -= count;
		}
	}

	public static void checkCancelled(TransferListener listener) throws InterruptedIOException {
		throwIfCancelled(listener);
	}

	/**
	 * Reads one 8-byte reply: OKAY returns, FAIL throws with the message whose length is its
	 * value, and any other id throws with that id.
	 */
	public static void checkSyncStatus(InputStream input) throws IOException {
		byte[] headerBytes = readBytes(input, 8);
		String header = new String(headerBytes, 0, 4, StandardCharsets.US_ASCII);
		int argument = readLeInt(headerBytes, 4);
		if ("OKAY".equals(header)) {
			return;
		}
		if ("FAIL".equals(header)) {
			byte[] errorBytes = readBytes(input, Math.max(argument, 0));
			String message = new String(errorBytes, StandardCharsets.UTF_8);
			throw new IOException(message);
		}
		throw new IOException("ADB sync返回异常: " + header);
	}

	public static void readFully(InputStream input, byte[] buffer, int size) throws IOException {
		int offset = 0;
		while (offset < size) {
			// A read returning 0 just loops again; only end of stream fails.
			int count = input.read(buffer, offset, size - offset);
			if (count < 0) {
				throw new IOException("ADB sync连接已关闭");
			}
			offset += count;
		}
	}

	public static byte[] readBytes(InputStream input, int size) throws IOException {
		byte[] buffer = new byte[size];
		readFully(input, buffer, size);
		return buffer;
	}

	public static int readLeInt(byte[] data, int offset) {
		// Byte order is least significant first: bytes 10 00 01 00 give 0x00010010, which is
		// 65552.
		return (data[offset] & 0xFF)
			| ((data[offset + 1] & 0xFF) << 8)
			| ((data[offset + 2] & 0xFF) << 16)
			| ((data[offset + 3] & 0xFF) << 24);
	}

	// Sync packet header: 4-byte ASCII id followed by a little-endian 32-bit value
	public static void writeSyncHeader(byte[] target, int offset, String id, int length) {
		// id must have at least four ASCII characters or arraycopy throws; only the first four are
		// used. A length of 65536 is written as 00 00 01 00.
		System.arraycopy(id.getBytes(StandardCharsets.US_ASCII), 0, target, offset, 4);
		target[offset + 4] = (byte) (length & 0xFF);
		target[offset + 5] = (byte) ((length >> 8) & 0xFF);
		target[offset + 6] = (byte) ((length >> 16) & 0xFF);
		target[offset + 7] = (byte) ((length >> 24) & 0xFF);
	}

	// Rethrows any throwable without wrapping or declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The declared RuntimeException return lets callers write throw sneakyThrow(t), so the
		// compiler sees that the method never returns normally.
		throw (T) thrown;
	}
}
