/*
 * Thread-safe map that ties each TransferListener to one Closeable; registering the same listener
 * again replaces the earlier closeable.
 */
package app.adb;

import java.io.Closeable;
import java.util.concurrent.ConcurrentHashMap;

public final class CloseableRegistry {
    public final ConcurrentHashMap<TransferListener, Closeable> closeables = new ConcurrentHashMap<>();

    public CloseableRegistry() {
    }

    public final Closeable unregister(TransferListener listener) {
        return this.closeables.remove(listener);
    }

    public final void register(TransferListener listener, Closeable closeable) {
        this.closeables.put(listener, closeable);
    }

    /**
     * Removes the entry only if the listener still maps to an equal closeable, so a newer
     * registration for that listener is left in place.
     */
    public final void unregisterIfMatches(TransferListener listener, Closeable closeable) {
        this.closeables.remove(listener, closeable);
    }
}
