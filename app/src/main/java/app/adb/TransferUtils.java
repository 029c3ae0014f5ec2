/*
 * Turns a listener's cancelled flag into an InterruptedIOException, so cancellation unwinds
 * through ordinary I/O error handling.
 */
package app.adb;

import java.io.InterruptedIOException;

public abstract class TransferUtils {
    public static final void throwIfCancelled(TransferListener transferListener) throws InterruptedIOException {
        if (transferListener.isCancelled()) {
            throw new InterruptedIOException("Transfer cancelled");
        }
    }
}
