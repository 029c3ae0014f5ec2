/*
 * Describes one image found in an update package: the target partition, the normalized zip entry
 * path used later to extract it, and its uncompressed byte count as measured while scanning.
 * Equality and hashing cover all three fields.
 */
package app.fastboot;

import kotlin.jvm.internal.Intrinsics;


public final class FastbootUpdateImage {
   public final String partition;
   public final String entryName;
   /**
    * When built by FastbootUpdateParser.parse, this lies in 1..4294967295; the constructor itself
    * does not check the range.
    */
   public final long size;

   public FastbootUpdateImage(String partition, String entryName, long size) {
      Intrinsics.checkNotNullParameter(partition, "partition");
      Intrinsics.checkNotNullParameter(entryName, "entryName");
      this.partition = partition;
      this.entryName = entryName;
      this.size = size;
   }

   public final String getPartition() {
      return this.partition;
   }

   public final String getEntryName() {
      return this.entryName;
   }

   public final long getSize() {
      return this.size;
   }

   @Override
   public String toString() {
      return "FastbootUpdateImage(partition=" + this.partition + ", entryName=" + this.entryName + ", size=" + this.size + ")";
   }

   @Override
   public int hashCode() {
      // Combines partition, entryName and size in that order with multiplier 31, using
      // Long.hashCode for the 64-bit size.
      return (this.partition.hashCode() * 31 + this.entryName.hashCode()) * 31 + Long.hashCode(this.size);
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof FastbootUpdateImage)) {
         return false;
      } else {
         FastbootUpdateImage other = (FastbootUpdateImage) o;
         if (!Intrinsics.areEqual(this.partition, other.partition)) {
            return false;
         } else if (!Intrinsics.areEqual(this.entryName, other.entryName)) {
            return false;
         } else {
            return this.size == other.size;
         }
      }
   }
}
