package app.fastboot;

import java.util.Collection;

import n5.k_2;
import u5.c0_2;
import y4.l_2;
import y4.m_2;
import y4.v_2;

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
         if (!k_2.a(this.product, other.product)) {
            return false;
         } else if (!k_2.a(this.unlocked, other.unlocked)) {
            return false;
         } else if (!k_2.a(this.currentSlot, other.currentSlot)) {
            return false;
         } else if (!k_2.a(this.serialNo, other.serialNo)) {
            return false;
         } else {
            return k_2.a(this.deviceState, other.deviceState);
         }
      }
   }

   // Joins the non-blank fields as key=value parts.
   public final String formatSummary() {
      String productPart = this.product != null && !c0_2.Q(this.product) ? "product=" + this.product : null;
      String unlockedPart = this.unlocked != null && !c0_2.Q(this.unlocked) ? "unlocked=" + this.unlocked : null;
      String statePart = this.deviceState != null && !c0_2.Q(this.deviceState) ? "device-state=" + this.deviceState : null;
      String slotPart = this.currentSlot != null && !c0_2.Q(this.currentSlot) ? "slot=" + this.currentSlot : null;
      String serialPart = this.serialNo != null && !c0_2.Q(this.serialNo) ? "serial=" + this.serialNo : null;

      Collection parts = m_2.k(new String[]{productPart, unlockedPart, statePart, slotPart, serialPart});
      return v_2.O(parts.isEmpty() ? l_2.d("") : parts, "", null, null, 0, null, null, 62, null);
   }
}
