/*
 * Collects callbacks and signals when a drain needs scheduling: enqueue returns true only for the
 * first callback since the last drain. drain hands back the collected callbacks only while paused
 * is true and the queue is open, discarding them otherwise; close discards them for good.
 */
package adb.parse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ReadyQueue {
    public boolean closed;
    public boolean scheduled;
    public final List callbacks = new ArrayList();

    public final synchronized boolean enqueue(Function0 onReady) {
        Intrinsics.checkNotNullParameter(onReady, "onReady");
        if (this.closed) {
            return false;
        }
        this.callbacks.add(onReady);
        // A drain is already pending, so the caller must not schedule another.
        if (this.scheduled) {
            return false;
        }
        this.scheduled = true;
        return true;
    }

    public final synchronized void close() {
        this.closed = true;
        this.scheduled = false;
        this.callbacks.clear();
    }

    /**
     * Clears scheduled first, so the next enqueue asks for a new drain.
     */
    public final synchronized List drain(boolean paused) {
        List copyOfCallbacks;
        this.scheduled = false;
        if (this.closed || !paused) {
            this.callbacks.clear();
            copyOfCallbacks = CollectionsKt.emptyList();
        } else {
            copyOfCallbacks = CollectionsKt.toMutableList((Collection) this.callbacks);
            this.callbacks.clear();
        }
        return copyOfCallbacks;
    }
}
