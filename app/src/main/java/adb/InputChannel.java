/*
 * InputChannel adapts AdbStream reads to InputStream, and its single-byte read goes through the
 * array read. An interrupted wait becomes an InterruptedIOException with the thread's interrupt
 * flag set again. close closes the AdbStream.
 */
package adb;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Reads a stream's data; -1 once the remote side has closed it and everything was read.
 */
public class InputChannel extends InputStream {
	public final AdbStream stream;

	public InputChannel(AdbStream stream) {
		this.stream = stream;
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		int count = read(one, 0, 1);
		// Masking makes byte 0xFF return 255, which keeps it distinct from -1.
		return count < 0 ? -1 : one[0] & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// Per the InputStream contract, a zero-length read returns 0 at once without blocking.
		if (len == 0)
			return 0;
		try {
			return stream.read(b, off, len);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("ADB stream read interrupted");
		}
	}

	@Override
	public void close() throws IOException {
		stream.close();
	}
}
