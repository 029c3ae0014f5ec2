/*
 * Holds one parsed log line as an immutable value. The constructor and copy both reject null
 * strings, so every entry that LogBuffer stores and LogFilter reads has non-null pid, buffer, tag
 * and message. copy$default merges caller values with the current ones and passes them through
 * copy, so those checks apply to merged values too. equals, hashCode and toString all derive from
 * the same nine fields, so entries that are equal also hash equally.
 */
package app.logcat;

import kotlin.jvm.internal.Intrinsics;

/**
 * A parsed log line. Every string is required non-null; level is the only field that may be null.
 * equals and hashCode cover all nine fields.
 */
public final class LogEntry {

    public final String timestamp;

    public final String pid;

    public final String tid;

    /**
     * Nullable: LogFilter.matches lets a null level through whatever its levels set holds.
     */
    public final LogLevel level;

    public final String tag;

    public final String message;

    public final String buffer;

    public final String rawLine;

    public final boolean isContinuation;

    public LogEntry(String timestamp, String pid, String tid, LogLevel level,
             String tag, String message, String buffer, String rawLine, boolean isContinuation) {
        // Each check throws an exception naming the offending parameter; level is left out because
        // null is allowed there.
        Intrinsics.checkNotNullParameter(timestamp, "timestamp");
        Intrinsics.checkNotNullParameter(pid, "pid");
        Intrinsics.checkNotNullParameter(tid, "tid");
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        Intrinsics.checkNotNullParameter(rawLine, "rawLine");
        this.timestamp = timestamp;
        this.pid = pid;
        this.tid = tid;
        this.level = level;
        this.tag = tag;
        this.message = message;
        this.buffer = buffer;
        this.rawLine = rawLine;
        this.isContinuation = isContinuation;
    }

    // 掩码中置位的参数改用当前条目的值
    public static LogEntry copy$default(LogEntry logEntry, String str, String str2, String str3, LogLevel logLevel, String str4, String str5, String str6, String str7, boolean z, int i, Object obj) {
        // Mask bits 1 to 256 follow the parameter order, timestamp through isContinuation; e.g. i
        // = 33 (1 | 32) keeps this entry's timestamp and message and takes the other seven values
        // from the arguments.
        if ((i & 1) != 0) {
            str = logEntry.timestamp;
        }
        if ((i & 2) != 0) {
            str2 = logEntry.pid;
        }
        if ((i & 4) != 0) {
            str3 = logEntry.tid;
        }
        if ((i & 8) != 0) {
            logLevel = logEntry.level;
        }
        if ((i & 16) != 0) {
            str4 = logEntry.tag;
        }
        if ((i & 32) != 0) {
            str5 = logEntry.message;
        }
        if ((i & 64) != 0) {
            str6 = logEntry.buffer;
        }
        if ((i & 128) != 0) {
            str7 = logEntry.rawLine;
        }
        if ((i & 256) != 0) {
            z = logEntry.isContinuation;
        }
        // Routing through copy re-runs the null checks on the merged arguments, so any string
        // argument left out of the mask must still be non-null.
        return logEntry.copy(str, str2, str3, logLevel, str4, str5, str6, str7, z);
    }

    /**
     * The same null rules as the constructor apply: every string must be non-null, and level may
     * be null.
     */
    public final LogEntry copy(String timestamp, String pid, String tid, LogLevel level,
                               String tag, String message, String buffer,
                               String rawLine, boolean isContinuation) {
        Intrinsics.checkNotNullParameter(timestamp, "timestamp");
        Intrinsics.checkNotNullParameter(pid, "pid");
        Intrinsics.checkNotNullParameter(tid, "tid");
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        Intrinsics.checkNotNullParameter(rawLine, "rawLine");
        // All fields are final, so the source entry is never changed and a new instance is always
        // returned.
        return new LogEntry(timestamp, pid, tid, level, tag, message, buffer, rawLine, isContinuation);
    }

    public final String getBuffer() {
        return this.buffer;
    }

    public final LogLevel getLevel() {
        return this.level;
    }

    public final String getMessage() {
        return this.message;
    }

    @Override
    public boolean equals(Object other) {
        // An identical reference is equal without any field comparison.
        if (this == other) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false rather than throwing.
        if (!(other instanceof LogEntry)) {
            return false;
        }
        LogEntry otherEntry = (LogEntry) other;
        // Fields are compared one by one in declaration order, and the first difference returns
        // false.
        if (!Intrinsics.areEqual(this.timestamp, otherEntry.timestamp)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.pid, otherEntry.pid)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.tid, otherEntry.tid)) {
            return false;
        }
        // Level is compared by reference, which is correct because enum constants are singletons;
        // two null levels count as equal.
        if (this.level != otherEntry.level) {
            return false;
        }
        if (!Intrinsics.areEqual(this.tag, otherEntry.tag)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, otherEntry.message)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.buffer, otherEntry.buffer)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.rawLine, otherEntry.rawLine)) {
            return false;
        }
        // The flag is compared last, so two lines that differ only in continuation status are
        // still unequal.
        return this.isContinuation == otherEntry.isContinuation;
    }

    public final String getPid() {
        return this.pid;
    }

    public final String getRawLine() {
        return this.rawLine;
    }

    public final String getTag() {
        return this.tag;
    }

    /**
     * Boolean.hashCode gives 1231 for true and 1237 for false. Integer overflow in the repeated
     * multiply-by-31 silently wraps, which is harmless for hashing.
     */
    @Override
    public int hashCode() {
        // Folds the same fields as equals, in the same order, with multiplier 31; a null level
        // contributes 0, matching the null-tolerant level check in equals.
        return (((((((((((((((this.timestamp.hashCode() * 31) + this.pid.hashCode()) * 31) + this.tid.hashCode()) * 31) + (this.level == null ? 0 : this.level.hashCode())) * 31) + this.tag.hashCode()) * 31) + this.message.hashCode()) * 31) + this.buffer.hashCode()) * 31) + this.rawLine.hashCode()) * 31) + Boolean.hashCode(this.isContinuation);
    }

    public final String getTid() {
        return this.tid;
    }

    public final String getTimestamp() {
        return this.timestamp;
    }

    public final boolean isContinuation() {
        return this.isContinuation;
    }

    /**
     * The output starts with "WorkbenchLogEntry(" and lists fields in constructor order, so it is
     * meant for debugging rather than parsing.
     */
    @Override
    public String toString() {
        // Prints every field in full, including both message and rawLine, so the output can be
        // long.
        return "WorkbenchLogEntry(timestamp=" + this.timestamp + ", pid=" + this.pid + ", tid=" + this.tid + ", level=" + this.level + ", tag=" + this.tag + ", message=" + this.message + ", buffer=" + this.buffer + ", rawLine=" + this.rawLine + ", isContinuation=" + this.isContinuation + ")";
    }
}
