package app.logcat;

import u5.c0_2;
import u5.e0_2;
import u5.h_2;
import u5.l_2;

public final class LogParser {

   public static final Companion Companion = new Companion(null);
   /**
    * Groups: 1 month-day, 2 time with 3 to 6 fraction digits, 3 pid, 4 tid, 5 level letter, 6 tag
    * up to the first colon, 7 message after one optional space. A colon in the message stays in
    * group 7.
    */
   public static final l_2 logLinePattern = new l_2("^(\\d{2}-\\d{2})\\s+(\\d{2}:\\d{2}:\\d{2}\\.\\d{3,6})\\s+(\\d+)\\s+(\\d+)\\s+([VDIWEFAS])\\s+([^:]+):\\s?(.*)$");


   public final LogEntry parse(String line, String buffer, LogEntry previous) {
      n5.k_2.e(line, "line");
      n5.k_2.e(buffer, "buffer");
      h_2 match = logLinePattern.g(line);
      if(match != null) {
         h_2.b_2 destructured = match.b();
         String date = (String)destructured.a().a().get(1);
         String time = (String)destructured.a().a().get(2);
         String pid = (String)destructured.a().a().get(3);
         String tid = (String)destructured.a().a().get(4);
         String level = (String)destructured.a().a().get(5);
         String tag = (String)destructured.a().a().get(6);
         String message = (String)destructured.a().a().get(7);
         // The timestamp is date and time joined by one space; isContinuation is false.
         return new LogEntry(date + " " + time, pid, tid, LogLevel.Companion.fromChar(e0_2.O0(level)), c0_2.G0(tag).toString(), message, buffer, line, false);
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
      // When c0_2.Q holds for the given name, the previous entry's buffer is used instead, or ""
      // if there is none.
      if(c0_2.Q(buffer)) {
         String previousBuffer = null;
         if(previous != null) {
            previousBuffer = previous.getBuffer();
         }

         entryBuffer = previousBuffer == null?"":previousBuffer;
      } else {
         entryBuffer = buffer;
      }

      // The whole unparsed line serves as both message and raw line.
      return new LogEntry(timestamp, pid, tid, level, tag, line, entryBuffer, line, true);
   }

   public static final class Companion {
      public Companion() {}

      public Companion(n5.g_2 marker) {
         this();
      }
   }
}
