/*
 * OutputChannel passes writes and flush straight to AdbStream, and a single-byte write wraps a
 * one-element array. An interrupted write becomes an InterruptedIOException with the interrupt
 * flag set again. close closes the AdbStream.
 */
package adb;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * Writes to a stream in WRTE chunks of at most the connection's payload size.
 */
public class OutputChannel extends OutputStream {
	public final AdbStream stream;

	public OutputChannel(AdbStream stream) {
		this.stream = stream;
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[]{(byte) b}, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		try {
			stream.write(b, off, len);
		} catch (InterruptedException e) {
			// The interrupt flag is set again so callers up the stack can still see it.
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("ADB stream write interrupted");
		}
	}

	@Override
	public void flush() throws IOException {
		stream.flush();
	}

	@Override
	public void close() throws IOException {
		stream.close();
	}
}
