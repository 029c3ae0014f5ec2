/*
 * Builds log export file names of the form "logcat-" + date and time + ".txt" in a chosen time
 * zone.
 */
package app.logcat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import kotlin.jvm.internal.Intrinsics;

public abstract class LogFileNames {

   public static final String buildFileName(Date now, TimeZone timeZone) {
      Intrinsics.checkNotNullParameter(now, "now");
      Intrinsics.checkNotNullParameter(timeZone, "timeZone");
      // The pattern avoids colons in the name, and Locale.US keeps the digits ASCII; a new
      // formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
      formatter.setTimeZone(timeZone);
      return "logcat-" + formatter.format(now) + ".txt";
   }

   // Bits of the mask select the current date and the default time zone.
   public static String buildFileName$default(Date date, TimeZone zone, int mask, Object marker) {
      if((mask & 1) != 0) {
         date = new Date();
      }

      if((mask & 2) != 0) {
         zone = TimeZone.getDefault();
         Intrinsics.checkNotNullExpressionValue(zone, "getDefault(...)");
      }

      return buildFileName(date, zone);
   }
}
