package app.fastboot;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import n5.k_2;
import y4.j0_2;

public final class FastbootUpdatePlan {
   public static final Companion Companion = new Companion(null);
   public static final Set productPartitions = j0_2.d(new String[]{"system", "system_ext", "system_other", "product", "vendor", "", "system_dlkm", "vendor_dlkm", ""});
   public final Set allowedProducts;
   public final List images;

   public FastbootUpdatePlan(Set allowedProducts, List images) {
      k_2.e(allowedProducts, "allowedProducts");
      k_2.e(images, "images");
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
      if (Objects.nonNull(images) && images.isEmpty()) {
         return false;
      }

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
         if (!k_2.a(this.allowedProducts, other.allowedProducts)) {
            return false;
         } else {
            return k_2.a(this.images, other.images);
         }
      }
   }

   public static final class Companion {
      public Companion(n5.g_2 marker) {
         this();
      }

      public Companion() {
      }
   }
}
