/*
 * Value object for five device variables, any of which may be null. Equality and hashing compare
 * all five fields. formatSummary turns the present ones into a single line for display.
 */
package app.fastboot;

import java.util.Collection;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;


public final class FastbootDeviceInfo {
   public final String product;
   public final String unlocked;
   public final String currentSlot;
   public final String serialNo;
   public final String deviceState;

   public FastbootDeviceInfo(String product, String unlocked, String currentSlot, String serialNo, String deviceState) {
      this.product = product;
      this.unlocked = unlocked;
      this.currentSlot = currentSlot;
      this.serialNo = serialNo;
      this.deviceState = deviceState;
   }

   public final String getProduct() {
      return this.product;
   }

   public final String getUnlocked() {
      return this.unlocked;
   }

   public final String getDeviceState() {
      return this.deviceState;
   }

   @Override
   public String toString() {
      return "FastbootDeviceInfo(product=" + this.product + ", unlocked=" + this.unlocked + ", currentSlot=" + this.currentSlot + ", serialNo=" + this.serialNo + ", deviceState=" + this.deviceState + ")";
   }

   @Override
   public int hashCode() {
      // Folds each field in declaration order with multiplier 31, counting a null field as 0, so
      // two instances that are equal by equals always hash alike.
      int result = (this.product == null ? 0 : this.product.hashCode()) * 31;
      result = (result + (this.unlocked == null ? 0 : this.unlocked.hashCode())) * 31;
      result = (result + (this.currentSlot == null ? 0 : this.currentSlot.hashCode())) * 31;
      result = (result + (this.serialNo == null ? 0 : this.serialNo.hashCode())) * 31;
      return result + (this.deviceState != null ? this.deviceState.hashCode() : 0);
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof FastbootDeviceInfo)) {
         return false;
      } else {
         FastbootDeviceInfo other = (FastbootDeviceInfo) o;
         if (!Intrinsics.areEqual(this.product, other.product)) {
            return false;
         } else if (!Intrinsics.areEqual(this.unlocked, other.unlocked)) {
            return false;
         } else if (!Intrinsics.areEqual(this.currentSlot, other.currentSlot)) {
            return false;
         } else if (!Intrinsics.areEqual(this.serialNo, other.serialNo)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.deviceState, other.deviceState);
         }
      }
   }

   // Joins the non-blank fields as key=value parts.
   public final String formatSummary() {
      // A field counts as absent when it is null or only whitespace; for example, unlocked set to
      // "  " yields no unlocked part.
      String productPart = this.product != null && !StringsKt.isBlank(this.product) ? "product=" + this.product : null;
      String unlockedPart = this.unlocked != null && !StringsKt.isBlank(this.unlocked) ? "unlocked=" + this.unlocked : null;
      String statePart = this.deviceState != null && !StringsKt.isBlank(this.deviceState) ? "device-state=" + this.deviceState : null;
      String slotPart = this.currentSlot != null && !StringsKt.isBlank(this.currentSlot) ? "slot=" + this.currentSlot : null;
      String serialPart = this.serialNo != null && !StringsKt.isBlank(this.serialNo) ? "serial=" + this.serialNo : null;

      // listOfNotNull drops absent parts but keeps the fixed order product, unlocked,
      // device-state, slot, serial, which differs from the field order.
      Collection parts = CollectionsKt.listOfNotNull(new String[]{productPart, unlockedPart, statePart, slotPart, serialPart});
      // When every field is absent, the join runs over a single placeholder element instead of the
      // empty list. The limit of -1 means no truncation is applied.
      return CollectionsKt.joinToString(parts.isEmpty() ? CollectionsKt.listOf("") : parts, "", "", "", -1, "...", null);
   }
}
