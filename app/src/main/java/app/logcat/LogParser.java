/*
 * Turns one raw log line into a LogEntry. A line fully matching the header pattern becomes a
 * header entry with its fields split out. Any other line becomes a continuation entry that copies
 * the header fields of the previous entry, or empty values when there is none.
 */
package app.logcat;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;


public final class LogParser {

   public static final Companion Companion = new Companion(null);
   /**
    * Groups: month-day, time with 3 to 6 fractional digits, pid, tid, a one-letter level, a tag
    * running up to the first colon, and the message after one optional space.
    */
   public static final Regex logLinePattern = new Regex("^(\\d{2}-\\d{2})\\s+(\\d{2}:\\d{2}:\\d{2}\\.\\d{3,6})\\s+(\\d+)\\s+(\\d+)\\s+([VDIWEFAS])\\s+([^:]+):\\s?(.*)$");


   public final LogEntry parse(String line, String buffer, LogEntry previous) {
      Intrinsics.checkNotNullParameter(line, "line");
      Intrinsics.checkNotNullParameter(buffer, "buffer");
      // matchEntire requires the whole line to match, so partial headers count as continuations.
      MatchResult match = logLinePattern.matchEntire(line);
      if(match != null) {
         MatchResult.Destructured destructured = match.getDestructured();
         String date = destructured.getMatch().getGroupValues().get(1);
         String time = destructured.getMatch().getGroupValues().get(2);
         String pid = destructured.getMatch().getGroupValues().get(3);
         String tid = destructured.getMatch().getGroupValues().get(4);
         String level = destructured.getMatch().getGroupValues().get(5);
         String tag = destructured.getMatch().getGroupValues().get(6);
         String message = destructured.getMatch().getGroupValues().get(7);
         // Joins date and time with a space; single() is safe because the level group is exactly
         // one letter, and the tag is trimmed because [^:]+ keeps spaces before the colon.
         return new LogEntry(date + " " + time, pid, tid, LogLevel.Companion.fromChar(StringsKt.single(level)), StringsKt.trim(tag).toString(), message, buffer, line, false);
      }

      // Lines without a header continue the previous entry and inherit its header fields.
      String timestamp;
      if(previous != null) {
         timestamp = previous.getTimestamp();
      } else {
         timestamp = null;
      }

      if(timestamp == null) {
         timestamp = "";
      }

      String pid;
      if(previous != null) {
         pid = previous.getPid();
      } else {
         pid = null;
      }

      if(pid == null) {
         pid = "";
      }

      String tid;
      if(previous != null) {
         tid = previous.getTid();
      } else {
         tid = null;
      }

      if(tid == null) {
         tid = "";
      }

      // With no previous entry the level stays null, unlike the string fields, which fall back to
      // "".
      LogLevel level;
      if(previous != null) {
         level = previous.getLevel();
      } else {
         level = null;
      }

      String tag;
      if(previous != null) {
         tag = previous.getTag();
      } else {
         tag = null;
      }

      if(tag == null) {
         tag = "";
      }

      String entryBuffer;
      // When StringsKt.isBlank holds for the given name, the previous entry's buffer is used instead, or ""
      // if there is none.
      if(StringsKt.isBlank(buffer)) {
         String previousBuffer = null;
         if(previous != null) {
            previousBuffer = previous.getBuffer();
         }

         entryBuffer = previousBuffer == null?"":previousBuffer;
      } else {
         entryBuffer = buffer;
      }

      // The whole line serves as both message and raw line, flagged as a continuation.
      return new LogEntry(timestamp, pid, tid, level, tag, line, entryBuffer, line, true);
   }

   public static final class Companion {
      public Companion() {}

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
