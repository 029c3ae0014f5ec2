/*
 * Turns text printed by device shell commands into display strings and file entries, and prepares
 * values for use in shell command lines. The summary methods scan a list of output lines for known
 * keys or columns and fall back to "-" or the raw text when nothing usable is found. The two
 * directory-listing parsers build FileEntry objects, sharing path joining, date normalisation and
 * timestamp parsing. All members are static and keep no shared state, so they can be called in any
 * order.
 */
package adb.parse;

import com.bramerio.adbassist.model.FileEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.io.encoding.Base64;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;


public abstract class AdbOutputParser {
  /**
   * Blank input gives "" without decoding. Any decoding error, such as invalid Base64, is caught
   * and also gives "", so callers cannot tell an empty string from bad input.
   */
  public static final String decodeOutput(String encoded) {
    Object result;
    if (StringsKt.isBlank(encoded)) {
      return "";
    } else {
      try {
        byte[] decoded = Base64.Default.decode(encoded, 0, encoded.length());
        result = new String(decoded, Charsets.UTF_8);
      } catch (Throwable error) {
        result = ResultKt.createFailure(error);
      }

      Object value;
      if (result instanceof kotlin.Result.Failure) {
        value = "";
      } else {
        value = result;
      }

      return (String) value;
    }
  }

  /**
   * The input is scaled as kilobytes: values of 1048576 or more are divided by 1024 twice and get
   * one decimal, so 2097152 gives "2.0GB". Smaller values are divided once with integer division,
   * so 512000 gives "500MB" and 1023 gives "0MB".
   */
  public static final String formatBytes(long bytes) {
    return bytes >= 1048576L ? String.format(Locale.US, "%.1fGB", Arrays.copyOf(new Object[] { (float) bytes / 1024.0F / 1024.0F }, 1)) : bytes / 1024L + "MB";
  }

  /**
   * Each line is split at its first colon into a name and a value, and the first
   * whitespace-separated token of the value must parse as a long. Lines with no colon, a blank
   * name or a non-numeric token are skipped. Worked example: MemTotal 8000000 and MemAvailable
   * 3000000 give used 5000000, so the result is "4.8GB / 7.6GB".
   */
  public static final String memorySummary(List lines) {
    Collection entries = new ArrayList();
    Iterator iterator = lines.iterator();

    while (iterator.hasNext()) {
      String line = (String) iterator.next();
      String name = StringsKt.trim(StringsKt.substringBefore(line, ':', "")).toString();
      String value = StringsKt.trim(StringsKt.substringAfter(line, ':', "")).toString();
      String firstToken = CollectionsKt.firstOrNull(new Regex("\\s+").split(value, 0));
      Pair entry = null;
      Long amount;
      if (firstToken != null) {
        amount = StringsKt.toLongOrNull(firstToken);
      } else {
        amount = null;
      }

      if (!StringsKt.isBlank(name) && amount != null) {
        entry = TuplesKt.to(name, amount);
      }

      if (entry != null) {
        entries.add(entry);
      }
    }

    // When a name appears more than once, the map keeps the value from the later line.
    Map values = MapsKt.toMap(entries);
    Long memTotal = (Long) values.get("MemTotal");
    if (memTotal != null) {
      long total = memTotal;
      Long memAvailable = (Long) values.get("MemAvailable");
      long available;
      // MemFree stands in when MemAvailable is absent, and 0 when both are absent, so used memory
      // then equals the total.
      if (memAvailable != null) {
        available = memAvailable;
      } else {
        Long memFree = (Long) values.get("MemFree");
        available = memFree != null ? memFree.longValue() : 0L;
      }

      // Used memory is clamped at 0 so that an available figure above the total never prints a
      // negative size.
      return formatBytes(RangesKt.coerceAtLeast(total - available, 0L)) + " / " + formatBytes(total);
    } else {
      return "-";
    }
  }

  /**
   * Non-numeric input is returned unchanged, so the -1 placeholder never reaches the output.
   * Examples: 500 gives "500K", 1536 gives "1M" because of integer division, and 1572864 gives
   * "1.5G".
   */
  public static final String formatKilobytes(String value) {
    Long parsed;
    parsed = StringsKt.toLongOrNull(value);
    long kilobytes = parsed != null ? parsed : -1L;
    return parsed == null ? value : (kilobytes >= 1048576L ? String.format(Locale.US, "%.1fG", Arrays.copyOf(new Object[] { (float) kilobytes / 1024.0F / 1024.0F }, 1)) : (kilobytes >= 1024L ? kilobytes / 1024L + "M" : kilobytes + "K"));
  }

  public static final String joinPath(String parent, String name) {
    // Adds a slash only when the parent lacks a trailing one, so "/sdcard" and "a" give
    // "/sdcard/a", while "/" and "a" give "/a".
    return StringsKt.endsWith(parent, "/", false) ? parent + name : parent + '/' + name;
  }

  public static final String normalizeDateTime(String raw) {
    // Matches the first date and time in the text with either - or / between date parts and a
    // space or T before the time. Seconds are optional, and a missing seconds group comes back as
    // an empty string.
    MatchResult match = new Regex("(\\d{4})[-/](\\d{2})[-/](\\d{2})[ T](\\d{2}):(\\d{2})(?::(\\d{2}))?").find(raw, 0);
    if (match == null) {
      return raw;
    } else {
      String year = match.getGroupValues().get(1);
      String month = match.getGroupValues().get(2);
      String day = match.getGroupValues().get(3);
      String hour = match.getGroupValues().get(4);
      String minute = match.getGroupValues().get(5);
      String second = match.getGroupValues().get(6);
      CharSequence seconds;
      if (StringsKt.isBlank(second)) {
        seconds = "00";
      } else {
        seconds = second;
      }

      // Any text around the match is dropped, so a value like "YYYY/MM/DD hh:mm" becomes
      // "YYYY-MM-DD hh:mm:00", the shape parseTimestamp expects.
      return year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + seconds;
    }
  }

  public static final String parseBatteryStatus(List lines) {
    String levelLine = null;
    Iterator levelIterator = lines.iterator();
    while (levelIterator.hasNext()) {
      String line = (String) levelIterator.next();
      if (StringsKt.startsWith(StringsKt.trim(line).toString(), "level:", false)) {
        levelLine = line;
        break;
      }
    }

    String levelValue;
    String level;
    // Only the first line starting with "level:" after trimming is used, and its text after the
    // first colon becomes the level.
    if (levelLine != null && (levelValue = StringsKt.substringAfter(levelLine, ":", levelLine)) != null) {
      level = StringsKt.trim(levelValue).toString();
    } else {
      level = null;
    }

    String status = "";
    if (level == null) {
      level = "";
    }

    String statusLine = null;
    Iterator statusIterator = lines.iterator();
    while (statusIterator.hasNext()) {
      String line = (String) statusIterator.next();
      if (StringsKt.startsWith(StringsKt.trim(line).toString(), "status:", false)) {
        statusLine = line;
        break;
      }
    }

    String statusValue;
    String statusText;
    if (statusLine != null && (statusValue = StringsKt.substringAfter(statusLine, ":", statusLine)) != null) {
      statusText = StringsKt.trim(statusValue).toString();
    } else {
      statusText = null;
    }

    if (statusText != null) {
      status = statusText;
    }

    // When both level and status are blank, the method returns early, before any power-source
    // lookup.
    if (StringsKt.isBlank(level) && StringsKt.isBlank(status)) {
      return "-";
    }

    // Numeric codes 1 to 5 map to fixed labels. Any other non-blank status text is shown as it is,
    // and a blank status is dropped from the summary.
    Integer code = StringsKt.toIntOrNull(status);
    if (code != null && code == 1) {
      status = "\u72b6\u6001\u672a\u77e5";//状态未知
    } else if (code != null && code == 2) {
      status = "\u5145\u7535\u4e2d";//充电中
    } else if (code != null && code == 3) {
      status = "\u4f7f\u7528\u7535\u6c60";//使用电池
    } else if (code != null && code == 4) {
      status = "\u672a\u5145\u7535";//未充电
    } else if (code != null && code == 5) {
      status = "\u5df2\u5145\u6ee1";//已充满
    } else if (StringsKt.isBlank(status)) {
      status = null;
    }

    String source = null;
    // The power sources are checked in a fixed order (AC, USB, wireless, dock), and only the first
    // one reported as true is shown. Matching ignores case and surrounding spaces.
    if (!Objects.nonNull(lines) || !lines.isEmpty()) {
      Iterator acIterator = lines.iterator();
      while (acIterator.hasNext()) {
        if (StringsKt.equals(StringsKt.trim((String) acIterator.next()).toString(), "AC powered: true", true)) {
          source = "AC";
          break;
        }
      }
    }

    if (source == null && (!Objects.nonNull(lines) || !lines.isEmpty())) {
      Iterator usbIterator = lines.iterator();
      while (usbIterator.hasNext()) {
        if (StringsKt.equals(StringsKt.trim((String) usbIterator.next()).toString(), "USB powered: true", true)) {
          source = "USB";
          break;
        }
      }
    }

    if (source == null && (!Objects.nonNull(lines) || !lines.isEmpty())) {
      Iterator wirelessIterator = lines.iterator();
      while (wirelessIterator.hasNext()) {
        if (StringsKt.equals(StringsKt.trim((String) wirelessIterator.next()).toString(), "Wireless powered: true", true)) {
          source = "\u65e0\u7ebf\u5145\u7535";//无线充电
          break;
        }
      }
    }

    if (source == null && (!Objects.nonNull(lines) || !lines.isEmpty())) {
      Iterator dockIterator = lines.iterator();
      while (dockIterator.hasNext()) {
        if (StringsKt.equals(StringsKt.trim((String) dockIterator.next()).toString(), "Dock powered: true", true)) {
          source = "\u5e95\u5ea7";//底座
          break;
        }
      }
    }

    if (StringsKt.isBlank(level)) {
      level = null;
    }

    // The non-null parts are joined with a middle dot, for example level "85" and code 2 give
    // "85%", the charging label, and a source such as "USB".
    String summary = CollectionsKt.joinToString(CollectionsKt.listOfNotNull(new String[]{level != null ? level + "%" : null, status, source}), " \u00b7 ", "", "", -1, "...", null);
    if (StringsKt.isBlank(summary)) {
      return "-";
    }

    return summary;
  }

  /**
   * Blank input or "-" gives 0 without parsing. The text is read in the default time zone, and a
   * parse failure also gives 0, so 0 means no known time.
   */
  public static final long parseTimestamp(String value) {
    Object result;
    if (!StringsKt.isBlank(value) && !Intrinsics.areEqual(value, "-")) {
      try {
        Date parsed = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)).parse(value);
        result = parsed != null ? parsed.getTime() : 0L;
      } catch (Throwable error) {
        result = ResultKt.createFailure(error);
      }

      Object millis;
      if (result instanceof kotlin.Result.Failure) {
        millis = Long.valueOf(0L);
      } else {
        millis = result;
      }

      return ((Number) millis).longValue();
    } else {
      return 0L;
    }
  }

  public static final FileEntry parseTabEntry(String parentPath, String line) {
    if (StringsKt.isBlank(line)) {
      return null;
    }
    char[] separators = new char[]{'\t'};
    // The limit of 4 keeps any tabs after the third one inside the name field. The fields are a
    // type marker, a size, a modified time and a Base64-encoded name.
    List parts = StringsKt.split(line, separators, false, 4);
    if (parts.size() < 4) {
      return null;
    } else {
      String name = decodeOutput((String) parts.get(3));
      String modified = StringsKt.trim((String) parts.get(2)).toString();
      Long size;
      // Entries are skipped when the decoded name is empty or undecodable, or when it is "." or
      // "..". Only a type field of exactly "d" marks a directory, and a non-numeric size becomes
      // -1.
      return !StringsKt.isBlank(name) && !Intrinsics.areEqual(name, ".") && !Intrinsics.areEqual(name, "..") ? new FileEntry(name, modified, StringsKt.endsWith(parentPath, "/", false) ? parentPath + name : parentPath + '/' + name, Intrinsics.areEqual((String) parts.get(0), "d"), (size = StringsKt.toLongOrNull((String) parts.get(1))) != null ? size.longValue() : -1L, parseTimestamp(modified)) : null;
    }
  }

  public static final FileEntry parseListEntry(String parentPath, String line) {
    String name;
    Long sizeValue;
    // Lines ending in " ." or " .." are rejected early so that the current and parent directory
    // entries never become file entries.
    if (!StringsKt.isBlank(line) && !StringsKt.endsWith(line, " .", false) && !StringsKt.endsWith(line, " ..", false)) {
      // The limit of 8 keeps spaces inside the eighth field, so names with spaces survive. The
      // expected columns are permissions, link count, owner, group, size, date, time and name.
      List parts = (new Regex("\\s+")).split(StringsKt.trim(line).toString(), 8);
      if (parts.size() < 8) {
        return null;
      } else {
        String permissions = (String) parts.get(0);
        // For a symbolic link, the " -> target" part is removed so that only the link's own name
        // is kept.
        name = StringsKt.substringBefore((String) parts.get(7), " -> ", (String) parts.get(7));
        boolean isDir = StringsKt.startsWith(permissions, "d", false);
        String path = StringsKt.endsWith(parentPath, "/", false) ? parentPath + name : parentPath + '/' + name;
        String timestamp = normalizeDateTime((String) parts.get(5) + " " + (String) parts.get(6));
        long size = (sizeValue = StringsKt.toLongOrNull((String) parts.get(4))) != null ? sizeValue : -1L;
        return new FileEntry(name, timestamp, path, isDir, size, parseTimestamp(timestamp));
      }
    } else {
      return null;
    }
  }

  public static final String storageSummary(List lines) {
    String sdcardLine = null;
    Iterator sdcardIterator = lines.iterator();
    while (sdcardIterator.hasNext()) {
      String line = (String) sdcardIterator.next();
      // The search term is "/sdcard" with the trailing slash trimmed, so the first line mentioning
      // it wins. Only when no such line exists is the first line containing "/data" used.
      if (StringsKt.contains(line, StringsKt.trimEnd("/sdcard/", '/'), false)) {
        sdcardLine = line;
        break;
      }
    }

    String dataLine = null;
    Iterator dataIterator = lines.iterator();
    while (dataIterator.hasNext()) {
      String line = (String) dataIterator.next();
      if (StringsKt.contains(line, "/data", false)) {
        dataLine = line;
        break;
      }
    }

    String selected;
    if (sdcardLine == null) {
      if (dataLine != null) {
        selected = dataLine;
      } else {
        return "-";
      }
    } else {
      selected = sdcardLine;
    }

    String trimmed = StringsKt.trim(selected).toString();
    List parts = (new Regex("\\s+")).split(trimmed, 0);
    // With fewer than five columns, the untrimmed line is returned as it is. Otherwise the second
    // column is taken as the total and the fourth as available space.
    if (parts.size() < 5) {
      return selected;
    } else {
      Long total = StringsKt.toLongOrNull((String) parts.get(1));
      Long available = StringsKt.toLongOrNull((String) parts.get(3));
      if (total != null && available != null) {
        return formatBytes(available) + " \u53ef\u7528 / " + formatBytes(total);
      } else {
        // Non-numeric columns, such as sizes already carrying units, are shown as given with the
        // same label instead of being scaled.
        return (String) parts.get(3) + " \u53ef\u7528 / " + (String) parts.get(1);
      }
    }
  }

  /**
   * Keeps only letters, digits (any script) and the characters . : _ - x X /, dropping everything
   * else including spaces, so "ab c;d" gives "abcd".
   */
  public static final String sanitizeToken(String value) {
    StringBuilder builder = new StringBuilder();

    int length = value.length();
    for (int i = 0; i < length; i++) {
      char it = value.charAt(i);

      if (Character.isLetterOrDigit(it) || StringsKt.contains(".:_-xX/", it, false)) {
        builder.append(it);
      }
    }

    return builder.toString();
  }

  public static final String shellQuote(String value) {
    // Wraps the value in single quotes. Each embedded quote closes the quoted run, adds an escaped
    // quote and reopens it, so it's becomes 'it'\''s'.
    return "'" + StringsKt.replace(value, "'", "'\\''", false) + "'";
  }
}
