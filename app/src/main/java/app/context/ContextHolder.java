package app.context;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * @noinspection unused
 */
public final class ContextHolder {
    /**
     * Copy-on-write, so setContext iterates over a snapshot while other threads register.
     */
    public final Set listeners = new CopyOnWriteArraySet();
    public volatile Context context;

    /**
     * Registers a listener, notifying it at once if a context is already set.
     */
    public void register(@NonNull ContextListener listener) {
        // A late listener gets the current context immediately. Registering the same listener
        // again calls it again, but the set keeps it only once.
        if (context != null) {
            listener.onContextAvailable(context);
        }

        listeners.add(listener);
    }

    public void clearContext() {
        // Listeners are not notified of the clear.
        context = null;
    }

    /**
     * Sets the context and notifies all registered listeners.
     *
     * @param context The new context
     */
    public void setContext(Context context) {
        // Listeners are called on the caller's thread, including with null.
        this.context = context;

        // Notify all registered listeners
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ContextListener listener = (ContextListener) it.next();
            listener.onContextAvailable(context);
        }
    }
}
