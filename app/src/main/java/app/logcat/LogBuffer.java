/*
 * Keeps a bounded, thread-safe first-in-first-out buffer of log entries. Every mutation and
 * snapshot takes the instance lock. New entries go on the tail, and the oldest are dropped from
 * the head once the count exceeds maxEntries. Readers get a separate list rather than the live
 * deque.
 */
package app.logcat;

import java.util.ArrayDeque;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class LogBuffer {

    public static final Companion Companion = new Companion(null);
    public final int maxEntries;
    public final ArrayDeque<LogEntry> entries;

    public LogBuffer(int maxEntries) {
        // 预分配容量，最多按 1024 条预留。
        this.entries = new ArrayDeque<>(RangesKt.coerceAtMost(maxEntries, 1024));
        this.maxEntries = maxEntries;
        // A zero or negative limit is rejected only after both fields are assigned.
        if (maxEntries <= 0) {
            throw new IllegalArgumentException("maxEntries must be positive");
        }
    }

    public final synchronized void add(LogEntry entry) {
        Intrinsics.checkNotNullParameter(entry, "entry");
        // 超出上限时从队首淘汰最旧的条目。
        entries.addLast(entry);
        // Each add overshoots by at most one, so a full buffer loses exactly its oldest entry;
        // e.g. maxEntries 3 holding three entries drops the first when a fourth arrives.
        while (entries.size() > maxEntries) {
            entries.removeFirst();
        }
    }

    public final synchronized void clear() {
        entries.clear();
    }

    /**
     * Replaces the newest entry in place, or appends when empty. When the buffer is non-empty its
     * size stays the same, so no trimming is needed. The call to add while holding the lock works
     * because Java monitors are re-entrant.
     */
    public final synchronized void addOrReplaceLast(LogEntry entry2) {
        Intrinsics.checkNotNullParameter(entry2, "entry");
        if (entries.isEmpty()) {
            add(entry2);
            return;
        }
        entries.removeLast();
        entries.addLast(entry2);
    }

    // 返回当前条目的副本。
    public final synchronized List<LogEntry> snapshot() {
        return CollectionsKt.toList(entries);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
