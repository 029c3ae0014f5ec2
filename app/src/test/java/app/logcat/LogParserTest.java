/*
 * Checks LogParser on logcat threadtime lines and LogBuffer2's folding and level filtering. parse
 * takes the line, the buffer name and the previous entry. A line without the date, pid, tid, level
 * and "tag:" header takes its pid, level and buffer from that previous entry.
 */
package app.logcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class LogParserTest {
    private static final String START = "01-15 10:23:45.123  1234  5678 I ActivityManager: Start proc 4321:com.example.notes/u0a50";
    /**
     * Six fractional digits, where the START line has three, must still parse as a header line.
     */
    private static final String CRASH = "01-15 10:23:46.000123  4321  4321 E AndroidRuntime: FATAL EXCEPTION: main";

    @Test
    public void parsesThreadtimeLinesAndContinuesMalformedOnes() {
        LogParser parser = new LogParser();
        LogEntry start = parser.parse(START, "main", null);
        assertEquals("01-15 10:23:45.123", start.getTimestamp());
        assertEquals("1234", start.getPid());
        assertEquals("5678", start.getTid());
        assertEquals(LogLevel.INFO, start.getLevel());
        assertEquals("ActivityManager", start.getTag());
        assertEquals("Start proc 4321:com.example.notes/u0a50", start.getMessage());
        assertFalse(start.isContinuation());

        LogEntry crash = parser.parse(CRASH, "crash", start);
        assertEquals(LogLevel.ERROR, crash.getLevel());
        assertEquals("FATAL EXCEPTION: main", crash.getMessage());

        // A line without the threadtime header continues the previous entry.
        LogEntry trace = parser.parse("\tat com.example.notes.Main.onCreate(Main.java:12)", "", crash);
        assertTrue(trace.isContinuation());
        assertEquals("4321", trace.getPid());
        assertEquals(LogLevel.ERROR, trace.getLevel());
        assertEquals("crash", trace.getBuffer());
        // A separator line with no previous entry yields an entry without a level.
        assertNull(parser.parse("--------- beginning of main", "main", null).getLevel());
    }

    @Test
    public void bufferFoldsContinuationsAndFiltersByLevel() throws Exception {
        LogBuffer2 buffer = new LogBuffer2(100);
        buffer.append(START, "main");
        buffer.append(CRASH, "crash");
        buffer.append("\tat com.example.notes.Main.onCreate(Main.java:12)", "crash");
        // The stack-trace line is folded into the crash entry, so three appends give two entries.
        assertEquals(2, buffer.getFilteredEntries().size());

        // With no other limits set, the levelsUpTo(WARN) set keeps the ERROR entry and drops the
        // INFO one.
        buffer.setFilter(new LogFilter(Collections.emptySet(), Collections.emptySet(), LogGrouper.levelsUpTo(LogLevel.WARN), ""));
        List<LogEntry> errors = buffer.getFilteredEntries();
        assertEquals(1, errors.size());
        // The folded line is joined to the message with a newline.
        assertEquals("FATAL EXCEPTION: main\n\tat com.example.notes.Main.onCreate(Main.java:12)", errors.get(0).getMessage());
    }
}
