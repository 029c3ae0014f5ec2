/*
 * Receives transfer progress and reports cancellation, either as a flag or by throwing.
 */
package app.adb;

import java.io.InterruptedIOException;

public interface TransferListener {
    void onProgress(long transferred, long total);

    boolean isCancelled();

    void throwIfCancelled() throws InterruptedIOException;
}
