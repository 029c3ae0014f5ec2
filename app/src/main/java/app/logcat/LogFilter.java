/*
 * Decides whether a log entry passes a filter by checking process id, buffer name, level and a
 * free-text query, in that order; the first check that fails returns false. An empty pid or buffer
 * set means no restriction, while the level set is always consulted for entries that carry a
 * level. Instances are value objects with field-wise equals and hashCode.
 */
package app.logcat;

import java.util.Locale;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class LogFilter {

    public final Set<String> pids;

    public final Set<String> buffers;

    public final Set<LogLevel> levels;

    public final String query;

    public LogFilter(Set<String> pids,
              Set<String> buffers,
              Set<LogLevel> levels,
              String query) {
        Intrinsics.checkNotNullParameter(pids, "pids");
        Intrinsics.checkNotNullParameter(buffers, "buffers");
        Intrinsics.checkNotNullParameter(levels, "levels");
        Intrinsics.checkNotNullParameter(query, "query");
        this.pids = pids;
        this.buffers = buffers;
        this.levels = levels;
        this.query = query;
    }

    /**
     * Kotlin default bridge: bits 1, 2, 4 and 8 of defaults select empty pids, empty buffers,
     * every LogLevel and an empty query. A filter built with all defaults therefore accepts every
     * entry.
     */
    public LogFilter(Set pids, Set buffers, Set levels, String query, int defaults, DefaultConstructorMarker marker) {
        this((defaults & 1) != 0 ? SetsKt.emptySet() : pids, (defaults & 2) != 0 ? SetsKt.emptySet() : buffers, (defaults & 4) != 0 ? CollectionsKt.toSet(LogLevel.getEntries()) : levels, (defaults & 8) != 0 ? "" : query);
    }

    public final boolean matches(LogEntry entry) {
        Intrinsics.checkNotNullParameter(entry, "entry");
        if (pids.isEmpty() || pids.contains(entry.getPid())) {
            if (buffers.isEmpty() || buffers.contains(entry.getBuffer())) {
                // Entries without a level skip this check, and an empty levels set rejects every
                // entry that has one.
                if (entry.getLevel() == null || levels.contains(entry.getLevel())) {
                    // The query is trimmed and lowercased with Locale.ROOT on each call, so
                    // matching is case-insensitive and independent of the device locale; a blank
                    // query accepts the entry.
                    String normalizedQuery = StringsKt.trim(query).toString();
                    Locale locale = Locale.ROOT;
                    Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
                    String lowerCase = normalizedQuery.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                    if (lowerCase.length() == 0) {
                        return true;
                    }
                    // 关键字匹配 pid、标签或消息
                    String lowerCase2 = entry.getPid().toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
                    // This is a plain substring test on lowercased text. For example, query " Err
                    // " becomes "err" and matches the message "Network ERROR".
                    if (StringsKt.contains(lowerCase2, lowerCase, false) || StringsKt.contains(entry.getTag().toLowerCase(locale), lowerCase, false) || StringsKt.contains(entry.getMessage().toLowerCase(locale), lowerCase, false)) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LogFilter)) {
            return false;
        }
        LogFilter logFilter = (LogFilter) other;
        if (!Intrinsics.areEqual(pids, logFilter.pids)) {
            return false;
        }
        if (!Intrinsics.areEqual(buffers, logFilter.buffers)) {
            return false;
        }
        if (!Intrinsics.areEqual(levels, logFilter.levels)) {
            return false;
        }
        return Intrinsics.areEqual(query, logFilter.query);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination over the same four fields that equals compares, so
        // equal filters hash equally.
        return (((((pids.hashCode() * 31) + buffers.hashCode()) * 31) + levels.hashCode()) * 31) + query.hashCode();
    }

    @Override
    public String toString() {
        return "WorkbenchLogFilter(pids=" + pids + ", buffers=" + buffers + ", levels=" + levels + ", query=" + query + ")";
    }
}
