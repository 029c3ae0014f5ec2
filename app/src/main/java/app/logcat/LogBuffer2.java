/*
 * Collects raw log lines under one lock. Each line is parsed against the previous entry, then
 * either folded into it or added to history as a new entry. When not paused and the filter
 * matches, the raw line is written to the optional Writer and the entry is queued in recentEntries
 * for drainRecent. getFilteredEntries gives the whole filtered history. Changing the filter or
 * pause state empties the queue so the next drain holds only entries accepted under the new
 * settings, and every method touching state takes the same lock.
 */
package app.logcat;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;





public final class LogBuffer2 {

   /**
    * Bounds recentEntries and sizes the history buffer.
    */
   public final int capacity;
   public final Object lock;
   public final LogParser parser;
   public final LogBuffer history;
   public final ArrayDeque recentEntries;
   public Writer writer;
   /**
    * The entry the next line is parsed against; a merged entry replaces it.
    */
   public LogEntry lastEntry;
   public LogFilter filter;
   /**
    * While true, lines still reach history but neither the writer nor recentEntries.
    */
   public boolean paused;


   public LogBuffer2(int capacity) {
      this.capacity = capacity;
      this.lock = new Object();
      this.parser = new LogParser();
      this.history = new LogBuffer(capacity);
      this.recentEntries = new ArrayDeque();
      // The mask 15 leaves the first four constructor arguments at their defaults.
      this.filter = new LogFilter(null, null, null, null, 15, null);
   }

   /**
    * Returns the merged or new entry; an IOException from the writer propagates after history has
    * already been updated.
    */
   public final LogEntry append(String line, String bufferName) throws IOException {
      Intrinsics.checkNotNullParameter(line, "line");
      Intrinsics.checkNotNullParameter(bufferName, "bufferName");
      LogEntry entry;
      synchronized(this.lock) {
         LogEntry previous = this.lastEntry;
         entry = this.parser.parse(line, bufferName, previous);
         // A continuation line, or a line with the same header as the previous entry, is folded into that entry.
         boolean merge = previous != null && (entry.isContinuation() && !StringsKt.isBlank(previous.getTimestamp()) || !entry.isContinuation() && this.sameEntry(entry, previous));
         if(merge) {
            String message = previous.getMessage() + "\n" + entry.getMessage();
            String rawLine = previous.getRawLine() + "\n" + line;
            // Mask 95 keeps timestamp, pid, tid, level, tag and buffer from previous, replaces
            // message and raw line, and sets the continuation flag to false.
            entry = LogEntry.copy$default(previous, null, null, null, null, null, message, null, rawLine, false, 95, null);
         }

         this.lastEntry = entry;
         if(merge) {
            this.history.addOrReplaceLast(entry);
         } else {
            this.history.add(entry);
         }

         // The filter sees the merged entry, so a merge can let an earlier-rejected entry through.
         if(!this.paused && this.filter.matches(entry)) {
            Writer currentWriter = this.writer;
            if(currentWriter != null) {
               // Writes only the new raw line, not the merged text, so each input line appears
               // once in the output.
               Writer appended = currentWriter.append(line);
               if(appended != null) {
                  appended.append('\n');
               }
            }

            currentWriter = this.writer;
            if(currentWriter != null) {
               currentWriter.flush();
            }

            // Identity check: if previous was already drained, the merged entry is queued as a new
            // item and the consumer receives it again with the longer message.
            if(merge && this.recentEntries.peekLast() == previous) {
               this.recentEntries.removeLast();
            }

            // Drops the oldest queued entry so the queue never exceeds capacity.
            if(this.recentEntries.size() >= this.capacity) {
               this.recentEntries.removeFirst();
            }

            this.recentEntries.addLast(entry);
         }
      }

      return entry;
   }

   /**
    * Writer, filter and paused state are kept.
    */
   public final void clear() {
      synchronized(this.lock) {
         this.history.clear();
         this.recentEntries.clear();
         this.lastEntry = null;
      }
   }

   /**
    * Copies and clears in one locked step, so an entry is returned once per queueing.
    */
   public final List drainRecent() {
      synchronized(this.lock) {
         List result;
         if(!this.recentEntries.isEmpty()) {
            List drained = CollectionsKt.toList(this.recentEntries);
            this.recentEntries.clear();
            result = drained;
         } else {
            result = CollectionsKt.emptyList();
         }

         return result;
      }
   }

   /**
    * Compares the six header fields only; two lines with identical headers fold together even
    * though their messages differ.
    */
   public final boolean sameEntry(LogEntry entry, LogEntry other) {
      return Intrinsics.areEqual(entry.getTimestamp(), other.getTimestamp()) && Intrinsics.areEqual(entry.getPid(), other.getPid()) && Intrinsics.areEqual(entry.getTid(), other.getTid()) && entry.getLevel() == other.getLevel()
            && Intrinsics.areEqual(entry.getTag(), other.getTag()) && Intrinsics.areEqual(entry.getBuffer(), other.getBuffer());
   }

   public final List getFilteredEntries() {
      ArrayList result;
      synchronized(this.lock) {
         LogFilter currentFilter = this.filter;
         Iterable entries = this.history.snapshot();
         result = new ArrayList();
         for(Object entry : entries) {
            if(currentFilter.matches((LogEntry)entry)) {
               result.add(entry);
            }
         }
      }

      return result;
   }

   public final void setFilter(LogFilter newFilter) {
      Intrinsics.checkNotNullParameter(newFilter, "newFilter");
      synchronized(this.lock) {
         this.filter = newFilter;
         this.recentEntries.clear();
      }
   }

   public final void setPaused(boolean value) {
      synchronized(this.lock) {
         this.paused = value;
         this.recentEntries.clear();
      }
   }

   /**
    * The old writer is neither flushed nor closed here.
    */
   public final void setWriter(Writer value) {
      synchronized(this.lock) {
         this.writer = value;
      }
   }

   // Uses a capacity of 20000 when bit 0 of the mask is set.
   public LogBuffer2(int capacity, int mask, DefaultConstructorMarker marker) {
      this((mask & 1) != 0 ? 20000 : capacity);
   }
}
