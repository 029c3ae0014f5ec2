package app.logcat;

import java.util.Locale;
import java.util.Set;

/**
 * Empty pids or buffers mean no restriction. levels has no such rule, so an empty levels set
 * rejects every entry that has a level.
 */
public final class LogFilter {

    public final Set<String> pids;

    public final Set<String> buffers;

    public final Set<LogLevel> levels;

    public final String query;

    public LogFilter(Set<String> pids,
              Set<String> buffers,
              Set<LogLevel> levels,
              String query) {
        n5.k_2.e(pids, "pids");
        n5.k_2.e(buffers, "buffers");
        n5.k_2.e(levels, "levels");
        n5.k_2.e(query, "query");
        this.pids = pids;
        this.buffers = buffers;
        this.levels = levels;
        this.query = query;
    }

    public LogFilter(Set pids, Set buffers, Set levels, String query, int defaults, n5.g_2 marker) {
        // Bits 1, 2, 4 and 8 replace pids, buffers, levels and query with defaults; the query
        // default is "".
        this((defaults & 1) != 0 ? y4.j0_2.b() : pids, (defaults & 2) != 0 ? y4.j0_2.b() : buffers, (defaults & 4) != 0 ? y4.v_2.j0(LogLevel.getEntries()) : levels, (defaults & 8) != 0 ? "" : query);
    }

    public final boolean matches(LogEntry entry) {
        n5.k_2.e(entry, "entry");
        if (pids.isEmpty() || pids.contains(entry.getPid())) {
            if (buffers.isEmpty() || buffers.contains(entry.getBuffer())) {
                // Entries without a level pass this check whatever the levels set holds.
                if (entry.getLevel() == null || levels.contains(entry.getLevel())) {
                    String normalizedQuery = u5.c0_2.G0(query).toString();
                    Locale locale = Locale.ROOT;
                    n5.k_2.d(locale, "ROOT");
                    // Locale.ROOT keeps case folding the same on every device locale; Turkish
                    // dotted and dotless i, for example, would otherwise fold differently.
                    String lowerCase = normalizedQuery.toLowerCase(locale);
                    n5.k_2.d(lowerCase, "toLowerCase(...)");
                    // An empty query matches every entry that passed the set checks above.
                    if (lowerCase.length() == 0) {
                        return true;
                    }
                    // 关键字匹配 pid、标签或消息
                    String lowerCase2 = entry.getPid().toLowerCase(locale);
                    n5.k_2.d(lowerCase2, "toLowerCase(...)");
                    if (u5.c0_2.E(lowerCase2, lowerCase, false, 2, null) || u5.c0_2.E(entry.getTag().toLowerCase(locale), lowerCase, false, 2, null) || u5.c0_2.E(entry.getMessage().toLowerCase(locale), lowerCase, false, 2, null)) {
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
        if (!n5.k_2.a(pids, logFilter.pids)) {
            return false;
        }
        if (!n5.k_2.a(buffers, logFilter.buffers)) {
            return false;
        }
        if (!n5.k_2.a(levels, logFilter.levels)) {
            return false;
        }
        return n5.k_2.a(query, logFilter.query);
    }

    @Override
    public int hashCode() {
        // Folds the same four fields as equals, in the same order, with multiplier 31.
        return (((((pids.hashCode() * 31) + buffers.hashCode()) * 31) + levels.hashCode()) * 31) + query.hashCode();
    }

    @Override
    public String toString() {
        return "WorkbenchLogFilter(pids=" + pids + ", buffers=" + buffers + ", levels=" + levels + ", query=" + query + ")";
    }
}
