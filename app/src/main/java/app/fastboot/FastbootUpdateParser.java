/*
 * Validates an update zip in one streaming pass and turns it into a FastbootUpdatePlan, and can
 * later re-read such a stream to copy a single entry out. parse walks every entry, normalizes and
 * deduplicates names, and rejects flows it does not handle. It measures known partition images
 * without buffering them and reads android-info.txt up to 64 KiB. parseProducts then turns that
 * text into the allowed product set. extractEntry matches entries by the same normalization, so
 * the entryName stored in a FastbootUpdateImage finds the image again, and both stream methods
 * close the zip and its input when they finish.
 */
package app.fastboot;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;


public final class FastbootUpdateParser {
   public static final FastbootUpdateParser INSTANCE = new FastbootUpdateParser();
   /**
    * Matches a whole line such as "require product=abc" in any letter case, capturing everything
    * after the equals sign as group 1.
    */
   public static final Regex requireProductPattern = new Regex("require\\s+product\\s*=\\s*(.+)", RegexOption.IGNORE_CASE);
   public static final Regex productNamePattern = new Regex("");
   /**
    * This order decides both which .img names are accepted and the order of images in the
    * resulting plan.
    */
   public static final List partitionNames = CollectionsKt.listOf(new String[]{"boot", "init_boot", "vendor_boot", "vendor_kernel_boot", "", "", "recovery", "", "", "", "super", "system", "system_ext", "system_other", "product", "vendor", "", "system_dlkm", "vendor_dlkm", ""});
   public static final Map imageNameToPartition;
   public static final Set unsupportedEntries;

   static {
      // Sized so the map can hold one key per partition name without rehashing, and never below
      // 16.
      int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(partitionNames, 10)), 16);
      Map destination = new LinkedHashMap(capacity);
      Iterator iterator = partitionNames.iterator();

      while (iterator.hasNext()) {
         Object partition = iterator.next();
         // The key is the partition name plus ".img", so "boot.img" maps to "boot"; lookups use
         // the lowercased base name of an entry.
         destination.put((String) partition + ".img", partition);
      }

      imageNameToPartition = destination;
      // Entries whose lowercased base name is in this set abort parsing, whatever folder they sit
      // in.
      unsupportedEntries = SetsKt.setOf(new String[]{"fastboot-info.txt", "super_empty.img", "dynamic_partitions_op_list", "bootloader.img", "radio.img"});
   }

   public final FastbootUpdatePlan parse(InputStream input) throws IOException {
      Intrinsics.checkNotNullParameter(input, "input");
      // entries is keyed by partition and keeps insertion order, while seen holds each normalized
      // path already visited.
      Map entries = new LinkedHashMap();
      Set seen = new LinkedHashSet();
      // Reuses the caller's stream if it is already buffered, otherwise wraps it in an 8 KiB
      // buffer.
      ZipInputStream zip = new ZipInputStream(input instanceof BufferedInputStream ? (BufferedInputStream) input
            : new BufferedInputStream(input, 8192));
      byte[] androidInfoBytes = null;

      try {
         while (true) {
            ZipEntry zipEntry = zip.getNextEntry();
            if (zipEntry == null) {
               break;
            }

            // Directories carry no data and are skipped before the name checks, so they never
            // enter seen.
            if (zipEntry.isDirectory()) {
               zip.closeEntry();
               continue;
            }

            FastbootUpdateParser parser = INSTANCE;
            String zipName = zipEntry.getName();
            Intrinsics.checkNotNullExpressionValue(zipName, "getName(...)");
            String entryName = parser.normalizeEntryName(zipName);
            // Two entries with the same normalized path abort the parse; trimming can make
            // distinct raw names collide, such as " boot.img" and "boot.img".
            if (!seen.add(entryName)) {
               throw new FastbootException("" + entryName);
            }

            // Only the part after the last slash decides the type, so "images/BOOT.img" is treated
            // as boot.img. Locale.US keeps the lowercasing independent of the device language.
            String baseName = StringsKt.substringAfterLast(entryName, '/', entryName);
            Locale locale = Locale.US;
            Intrinsics.checkNotNullExpressionValue(locale, "");
            String name = baseName.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(name, "toLowerCase(...)");
            if (unsupportedEntries.contains(name)) {
               throw new FastbootException("该刷机包包含当前不支持的更新流程：" + name);
            }

            if (Intrinsics.areEqual(name, "android-info.txt")) {
               // A second android-info.txt in another folder also fails, because the check uses
               // the base name.
               if (androidInfoBytes != null) {
                  throw new FastbootException("刷机包包含重复的 android-info.txt");
               }

               // Reads the rest of this entry into memory, failing once it passes 65536 bytes.
               androidInfoBytes = parser.readAllBytesLimited(zip, 65536);
            } else if (StringsKt.endsWith(name, ".img", false)) {
               String partition = (String) imageNameToPartition.get(name);
               // An unknown .img name is rejected rather than skipped.
               if (partition == null) {
                  throw new FastbootException("" + name);
               }

               // Two paths with the same image base name, such as a/boot.img and b/boot.img, pass
               // the seen check but fail here.
               if (entries.containsKey(partition)) {
                  throw new FastbootException("" + partition);
               }

               // countBytes stops early past 4294967295, so an oversized image is rejected without
               // reading all of it.
               long size = parser.countBytes(zip);
               // Accepts 1 through 4294967295 bytes; an empty image, or one of 4294967296 bytes or
               // more, fails.
               if (1L > size || size >= 4294967296L) {
                  throw new FastbootException(name + " 大小超出 Fastboot 支持范围");
               }

               entries.put(partition, new FastbootUpdateImage(partition, entryName, size));
            } else {
               // Other files are read through and ignored.
               parser.drain(zip);
            }

            // closeEntry moves past any unread data so that getNextEntry can read the next header.
            zip.closeEntry();
         }
      } catch (Throwable failure) {
         try {
            throw failure;
         } finally {
            CloseableKt.closeFinally(zip, failure);
         }
      }
      // A normal exit closes the stream too, so parse closes input on every path.
      CloseableKt.closeFinally(zip, null);

      // A package holding only metadata or unrelated files is rejected.
      if (entries.isEmpty()) {
         throw new FastbootException("刷机包中没有可刷写镜像");
      }

      // Images are listed in the order of the known partition names.
      List images = new ArrayList();
      for (String partition : (Iterable<String>) partitionNames) {
         FastbootUpdateImage image = (FastbootUpdateImage) entries.get(partition);
         if (image != null) {
            images.add(image);
         }
      }

      // Products are parsed after the zip is closed, so a bad android-info.txt is reported only
      // once every entry has passed its checks.
      return new FastbootUpdatePlan(this.parseProducts(androidInfoBytes), images);
   }

   public final Set parseProducts(byte[] bytes) throws FastbootException {
      if (bytes == null) {
         // With no android-info.txt, the result is an empty set.
         return SetsKt.emptySet();
      }

      LinkedHashSet products = new LinkedHashSet();
      // Decodes the bytes as UTF-8 and walks them line by line; blank lines and lines starting
      // with # are skipped after trimming.
      for (Iterator iterator = StringsKt.lines(new String(bytes, Charsets.UTF_8)).iterator(); iterator.hasNext();) {
         String rawLine = (String) iterator.next();
         String line = StringsKt.trim(rawLine).toString();
         if (line.length() == 0) {
            continue;
         }

         if (StringsKt.startsWith(line, '#', false)) {
            continue;
         }

         // Every other line must be a single require product= statement; anything else, such as
         // "require board=x", falls through to the throw below.
         MatchResult match = requireProductPattern.matchEntire(line);
         if (match != null) {
            List groups = match.getGroupValues();
            if (groups != null) {
               String value = (String) groups.get(1);
               if (value != null) {
                  Iterable parts = StringsKt.split(value, new char[]{}, false, 0);
                  ArrayList trimmedParts = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
                  for (String part : (Iterable<String>) parts) {
                     trimmedParts.add(StringsKt.trim(part).toString());
                  }

                  int count = trimmedParts.size();
                  // Every listed name must match productNamePattern or the whole file is rejected.
                  // Names go into an insertion-ordered set, so repeated names collapse.
                  for (int i = 0; i < count; i++) {
                     String product = (String) trimmedParts.get(i);
                     if (!productNamePattern.matches(product)) {
                        throw new FastbootException("android-info.txt 产品名称不正确");
                     }

                     products.add(product);
                  }
                  // continue skips the throw that ends the loop body for lines that do not match.
                  continue;
               }
            }
         }

         throw new FastbootException("android-info.txt 包含当前不支持的要求：" + line);
      }

      return products;
   }

   /**
    * Counts bytes as they arrive and fails as soon as the total exceeds limit, so exactly limit
    * bytes is allowed and at most one buffer past it is read. Zero-length reads are ignored.
    */
   public final byte[] readAllBytesLimited(InputStream input, int limit) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[16384];
      int total = 0;

      int read;
      while ((read = input.read(buffer)) >= 0) {
         if (read != 0) {
            total += read;
            if (total > limit) {
               throw new FastbootException("刷机包元数据过大");
            }

            out.write(buffer, 0, read);
         }
      }

      byte[] result = out.toByteArray();
      Intrinsics.checkNotNullExpressionValue(result, "toByteArray(...)");
      return result;
   }

   /**
    * Returns the number of bytes written; the output is neither flushed nor closed here.
    */
   public final long copy(InputStream input, OutputStream output) throws IOException {
      byte[] buffer = new byte[16384];
      long total = 0L;

      while (true) {
         int read = input.read(buffer);
         if (read < 0) {
            return total;
         }

         if (read != 0) {
            output.write(buffer, 0, read);
            total += (long) read;
         }
      }
   }

   // Stops counting once the size no longer fits in 32 bits.
   public final long countBytes(InputStream input) throws IOException {
      byte[] buffer = new byte[16384];
      long total = 0L;

      while (true) {
         int read;
         // Returns either at end of stream with the exact size, or right after the first read that
         // pushes the total past 4294967295, leaving the rest unread.
         if ((read = input.read(buffer)) >= 0) {
            if (read == 0) {
               continue;
            }

            total += (long) read;
            if (total <= 4294967295L) {
               continue;
            }
         }

         return total;
      }
   }

   /**
    * Reads until end of stream and discards the data, consuming the current entry.
    */
   public final void drain(InputStream input) throws IOException {
      byte[] buffer = new byte[16384];

      while (input.read(buffer) >= 0) {
      }
   }

   /**
    * Scans a fresh zip stream for the first entry whose normalized name equals the normalized
    * entryName. It copies that entry to output, flushes it and returns the byte count. Reaching
    * the end without a match throws FastbootException. The zip stream, and so input, is closed on
    * every path.
    */
   public final long extractEntry(InputStream input, String entryName, OutputStream output) throws IOException {
      Intrinsics.checkNotNullParameter(input, "input");
      Intrinsics.checkNotNullParameter(entryName, "entryName");
      Intrinsics.checkNotNullParameter(output, "output");
      String normalized = this.normalizeEntryName(entryName);
      ZipInputStream zip = new ZipInputStream(input instanceof BufferedInputStream ? (BufferedInputStream) input
            : new BufferedInputStream(input, 8192));
      long copied;

      try {
         while (true) {
            ZipEntry zipEntry = zip.getNextEntry();
            if (zipEntry == null) {
               throw new FastbootException("" + normalized);
            }

            if (!zipEntry.isDirectory()) {
               FastbootUpdateParser parser = INSTANCE;
               String zipName = zipEntry.getName();
               Intrinsics.checkNotNullExpressionValue(zipName, "getName(...)");
               // Names are normalized the same way as in parse, so an invalid name in any entry
               // before the match aborts the search.
               if (Intrinsics.areEqual(parser.normalizeEntryName(zipName), normalized)) {
                  copied = parser.copy(zip, output);
                  output.flush();
                  break;
               }
            }

            zip.closeEntry();
         }
      } catch (Throwable failure) {
         try {
            throw failure;
         } finally {
            CloseableKt.closeFinally(zip, failure);
         }
      }
      CloseableKt.closeFinally(zip, null);
      return copied;
   }

   // Rejects empty names, absolute paths and empty, "." or ".." segments.
   public final String normalizeEntryName(String name) throws FastbootException {
      // Leading and trailing whitespace is removed before the checks, and the trimmed form is what
      // gets returned, so " boot.img " comes back as "boot.img".
      String trimmed = StringsKt.trim(name).toString();
      List segments = StringsKt.split(trimmed, new char[]{}, false, 0);
      check: {
         // Backslashes are refused outright rather than treated as separators.
         if (trimmed.length() != 0 && !StringsKt.startsWith(trimmed, '/', false) && !StringsKt.contains(trimmed, '\\', false)) {
            if (Objects.nonNull(segments) && segments.isEmpty()) {
               return trimmed;
            }

            Iterator iterator = segments.iterator();
            while (iterator.hasNext()) {
               String segment = (String) iterator.next();
               // Any empty, "." or ".." segment leaves the labeled block and reaches the throw.
               if (segment.length() == 0 || Intrinsics.areEqual(segment, ".") || Intrinsics.areEqual(segment, "..")) {
                  break check;
               }
            }

            return trimmed;
         }
      }

      throw new FastbootException("" + name);
   }
}
