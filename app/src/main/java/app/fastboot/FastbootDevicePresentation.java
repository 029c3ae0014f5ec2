/*
 * Value object carrying the status line and the optional first device name that
 * FastbootStatus.presentationFor builds for display. statusText must be non-null, while deviceName
 * is null when the name list was empty.
 */
package app.fastboot;

import kotlin.jvm.internal.Intrinsics;


public final class FastbootDevicePresentation {
   public final String statusText;
   public final String deviceName;

   public FastbootDevicePresentation(String statusText, String deviceName) {
      Intrinsics.checkNotNullParameter(statusText, "statusText");
      this.statusText = statusText;
      this.deviceName = deviceName;
   }

   public final String getStatusText() {
      return this.statusText;
   }

   public final String getDeviceName() {
      return this.deviceName;
   }

   @Override
   public String toString() {
      return "FastbootDevicePresentation(statusText=" + this.statusText + ", deviceName=" + this.deviceName + ")";
   }

   @Override
   public int hashCode() {
      // statusText cannot be null after construction, so only deviceName needs the null guard, and
      // a null name hashes as 0.
      return this.statusText.hashCode() * 31 + (this.deviceName == null ? 0 : this.deviceName.hashCode());
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof FastbootDevicePresentation)) {
         return false;
      } else {
         FastbootDevicePresentation other = (FastbootDevicePresentation) o;
         if (!Intrinsics.areEqual(this.statusText, other.statusText)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.deviceName, other.deviceName);
         }
      }
   }
}
