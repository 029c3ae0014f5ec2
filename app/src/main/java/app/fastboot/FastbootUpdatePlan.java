/*
 * Result of parsing an update package: the set of product names the package requires, and the
 * images in flashing order. containsProductImage tells whether any image targets a partition
 * listed in productPartitions. Equality and hashing use both fields.
 */
package app.fastboot;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;


public final class FastbootUpdatePlan {
   public static final Companion Companion = new Companion(null);
   public static final Set productPartitions = SetsKt.setOf(new String[]{"system", "system_ext", "system_other", "product", "vendor", "", "system_dlkm", "vendor_dlkm", ""});
   /**
    * Empty when the package had no android-info.txt; otherwise each name matched the parser's
    * product pattern.
    */
   public final Set allowedProducts;
   /**
    * FastbootUpdateImage values in the order FastbootUpdateParser.partitionNames lists their
    * partitions. When built by parse, the list holds at least one entry.
    */
   public final List images;

   public FastbootUpdatePlan(Set allowedProducts, List images) {
      Intrinsics.checkNotNullParameter(allowedProducts, "allowedProducts");
      Intrinsics.checkNotNullParameter(images, "images");
      this.allowedProducts = allowedProducts;
      this.images = images;
   }

   public final Set getAllowedProducts() {
      return this.allowedProducts;
   }

   public final List getImages() {
      return this.images;
   }

   public final boolean containsProductImage() {
      List images = this.images;
      // An empty list returns false before iterating.
      if (Objects.nonNull(images) && images.isEmpty()) {
         return false;
      }

      // Returns at the first match, so a plan with boot and system returns true once it reaches
      // system.
      for (FastbootUpdateImage image : (List<FastbootUpdateImage>) images) {
         if (productPartitions.contains(image.getPartition())) {
            return true;
         }
      }

      return false;
   }

   @Override
   public String toString() {
      return "FastbootUpdatePlan(allowedProducts=" + this.allowedProducts + ", images=" + this.images + ")";
   }

   @Override
   public int hashCode() {
      return this.allowedProducts.hashCode() * 31 + this.images.hashCode();
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof FastbootUpdatePlan)) {
         return false;
      } else {
         FastbootUpdatePlan other = (FastbootUpdatePlan) o;
         if (!Intrinsics.areEqual(this.allowedProducts, other.allowedProducts)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.images, other.images);
         }
      }
   }

   public static final class Companion {
      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public Companion() {
      }
   }
}
