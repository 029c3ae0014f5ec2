/*
 * A byte array output stream that stays usable after close, since close does nothing.
 */
package adb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class NonClosingByteOutputStream extends ByteArrayOutputStream {
	public NonClosingByteOutputStream(int size) {
		super(size);
	}

	@Override
	public void close() {
	}

	@Override
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}
}
