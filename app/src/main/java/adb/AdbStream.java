/*
 * Carries one ADB stream over a shared AdbConnection: enqueueData queues incoming payloads, read
 * drains them through one reusable buffer, and write splits outgoing data into chunks no larger
 * than the connection's payload limit. With delayed ACK, OKAY messages grant byte credit and
 * consumed bytes are acknowledged in batches; without it, each chunk waits for one OKAY. Threads
 * coordinate through the stream's monitor, readQueue's monitor and creditLock.
 */
package adb;

import java.io.Closeable;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdbStream implements Closeable {

	public final AdbConnection connection;
	public final int localId;
	public volatile int remoteId;
	public final Queue readQueue;
	public ByteBuffer buffer;
	public final AtomicBoolean writeReady;
	public final boolean delayedAck;
	public final Object creditLock = new Object();
	/**
	 * Bytes the peer still lets us send in delayed-ACK mode; guarded by the stream's monitor, not
	 * creditLock.
	 */
	public long credit;
	public int unackedBytes;
	public boolean opened;
	public boolean invalidAck;
	/**
	 * Set alone when the peer closes while unread data remains, so readers drain it before closed
	 * is set.
	 */
	public volatile boolean remoteClosed;
	public volatile boolean closed;

	public AdbStream(AdbConnection conn, int localId) throws IOException, InterruptedException {
		connection = conn;
		this.localId = localId;
		this.readQueue = new ConcurrentLinkedQueue();
		buffer = ByteBuffer.allocate(Math.max(65536, conn.getMaxPayloadSize()));
		// Flipping an untouched buffer sets its limit to zero, so nothing counts as buffered and
		// the first read goes to the queue.
		buffer.flip();
		writeReady = new AtomicBoolean(false);
		delayedAck = conn.isDelayedAckEnabled();
		credit = 0;
		unackedBytes = 0;
		closed = false;
	}

	/**
	 * Returns its argument unchanged; in delayed-ACK mode it sends one ACK once 262144 bytes are
	 * pending or nothing is buffered or queued. Reading 1000 bytes with more still buffered only
	 * raises unackedBytes to 1000.
	 */
	public final int acknowledgeBytes(int bytes) {
		if (!delayedAck || bytes <= 0)
			return bytes;
		int ack;
		synchronized (creditLock) {
			unackedBytes += bytes;
			// Acknowledge once 256 KiB are pending or everything received so far has been consumed
			if (unackedBytes < 262144 && (buffer.hasRemaining() || !readQueue.isEmpty()))
				ack = 0;
			else {
				ack = unackedBytes;
				unackedBytes = 0;
			}
		}
		if (ack > 0)
			sendAck(ack);
		return bytes;
	}

	public void enqueueData(byte[] data) {
		synchronized (readQueue) {
			readQueue.add(data);
			readQueue.notifyAll();
		}
	}

	/**
	 * Returns false if the stream closed before opening, and throws if the timeout passes first.
	 */
	public synchronized boolean waitForOpen(long timeoutMillis) throws IOException, InterruptedException {
		long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMillis);
		while (!opened && !closed) {
			long remaining = deadline - System.nanoTime();
			if (remaining <= 0)
				throw new IOException("ADB stream open timed out");
			wait(Math.max(1, TimeUnit.NANOSECONDS.toMillis(remaining)));
		}
		if (invalidAck)
			throw new IOException("Invalid delayed ACK credit");
		return opened && !closed;
	}

	@Override
	public void close() throws IOException {
		synchronized (this) {
			if (closed)
				return;
			markClosed(false);
		}
		// Pending acknowledgements go out before CLOSE, and a failure there must not prevent the
		// CLOSE.
		try {
			flushAck();
		} catch (Exception ignored) {
		}
		connection.sendMessage(AdbProtocol.createClose(localId, remoteId));
	}

	public final void flushAck() {
		if (!delayedAck)
			return;
		int ack;
		synchronized (creditLock) {
			ack = unackedBytes;
			if (ack <= 0)
				return;
			unackedBytes = 0;
		}
		sendAck(ack);
	}

	public int getMaxPayloadSize() throws IOException, InterruptedException {
		return connection.getMaxPayloadSize();
	}

	/**
	 * A remote close with unread data only sets remoteClosed, so read can still deliver it. Both
	 * monitors are notified to wake readers, writers and waitForOpen.
	 */
	public void markClosed(boolean remoteRequested) {
		if (remoteRequested)
			if (buffer == null || !buffer.hasRemaining())
				if (readQueue == null || readQueue.isEmpty())
					this.closed = remoteClosed = true;
				else
					remoteClosed = true;
			else
				remoteClosed = true;
		else
			this.closed = true;
		synchronized (this) {
			notifyAll();
		}
		if (readQueue != null) {
			synchronized (readQueue) {
				readQueue.notifyAll();
			}
		}
	}

	public void flush() throws IOException {
		if (closed)
			throw new IOException("Stream closed");
		flushAck();
		connection.flush();
	}

	public InputChannel openInputStream() {
		return new InputChannel(this);
	}

	public OutputChannel openOutputStream() {
		return new OutputChannel(this);
	}

	public final int readFromBuffer(byte[] dest, int offset, int length) {
		int bytesToRead = Math.min(length, buffer.remaining());
		buffer.get(dest, offset, bytesToRead);
		return bytesToRead;
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * With delayed ACK, the payload must be a 4-byte little-endian unsigned grant added to credit;
	 * a wrong length, or a zero grant on the opening OKAY, sets invalidAck, which fails
	 * waitForOpen and write. Otherwise each OKAY sets writeReady.
	 */
	public void onOkayReceived(byte[] data) {
		synchronized (this) {
			if (delayedAck) {
				if (data == null || data.length != Integer.BYTES)
					invalidAck = true;
				else {
					long grant = ByteBuffer.wrap(data)
							.order(ByteOrder.LITTLE_ENDIAN)
							.getInt() & 0xffffffffL;
					credit += grant;
					if (!opened && grant == 0)
						invalidAck = true;
				}
			} else
				writeReady.set(true);
			opened = true;
			notifyAll();
		}
	}

	public void sendReady() {
		connection.sendMessage(AdbProtocol.createReady(localId, remoteId));
	}

	public void sendAck(int bytes) {
		if (bytes <= 0)
			return;
		connection.sendMessage(AdbProtocol.createAck(localId, remoteId, bytes));
	}

	public void setRemoteId(int id) {
		remoteId = id;
	}

	/**
	 * Serves buffered bytes first, else moves the next queued payload into buffer; returns -1 at
	 * end of stream after flushing pending ACKs.
	 */
	public int read(byte[] dest, int offset, int length) throws IOException, InterruptedException {
		if (buffer.hasRemaining())
			return acknowledgeBytes(readFromBuffer(dest, offset, length));

		byte[] data;
		int bytesRead = 0;
		synchronized (readQueue) {
			while ((data = (byte[]) readQueue.poll()) == null && !closed && !remoteClosed) {
				// The timed wait notices a dropped connection even without a notify, and then ends
				// the stream.
				readQueue.wait(5000);
				if (!connection.isConnected() && !remoteClosed && readQueue.isEmpty()) {
					closed = true;
					break;
				}
			}
			if (data != null) {
				if (buffer != null && data.length <= buffer.capacity())
					buffer.clear();
				else
					buffer = ByteBuffer.allocate(Math.max(data.length, connection.getMaxPayloadSize()));
				buffer.put(data);
				buffer.flip();
				if (buffer.hasRemaining())
					bytesRead = readFromBuffer(dest, offset, length);
			}
			// A local close with nothing read is an error; a remote close becomes end of stream
			// once the queue is empty.
			if (bytesRead == 0 && closed && !remoteClosed)
				throw new IOException("Stream closed.");
			if (bytesRead == 0 && remoteClosed && readQueue.isEmpty())
				closed = true;
		}

		if (bytesRead > 0)
			return acknowledgeBytes(bytesRead);
		flushAck();
		return -1;
	}

	/**
	 * With 100000 bytes, a 65536 limit and 40000 credit, the first chunk is 40000, credit drops to
	 * 0 and the writer waits for more. queueLastChunk is true when a chunk uses the last credit,
	 * or always without delayed ACK.
	 */
	public void write(byte[] data, int offset, int length) throws IOException, InterruptedException {
		int payloadLimit = connection.getMaxPayloadSize();
		if (payloadLimit <= 0)
			throw new IOException("Invalid ADB payload size");
		while (length != 0) {
			int chunkSize;
			boolean queueLastChunk;
			synchronized (this) {
				if (delayedAck) {
					while (!closed && !invalidAck && credit <= 0) {
						if (!connection.isConnected())
							throw new IOException("ADB connection lost");
						wait(5000);
					}
					if (invalidAck)
						throw new IOException("Invalid delayed ACK credit");
					if (closed)
						throw new IOException("Stream closed");
					chunkSize = (int) Math.min(Math.min(length, payloadLimit), credit);
					credit -= chunkSize;
					queueLastChunk = credit == 0;
				} else {
					while (!closed && !writeReady.compareAndSet(true, false)) {
						if (!connection.isConnected())
							throw new IOException("ADB connection lost");
						wait(5000);
					}
					if (closed)
						throw new IOException("Stream closed");
					chunkSize = Math.min(length, payloadLimit);
					queueLastChunk = true;
				}
			}
			connection.writeData(localId, remoteId, data, offset, chunkSize, queueLastChunk);
			offset += chunkSize;
			length -= chunkSize;
		}
		connection.flush();
	}
}
