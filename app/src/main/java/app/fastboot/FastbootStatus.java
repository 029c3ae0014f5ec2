/*
 * Chooses the status text for the device screen. Granted permission wins over any device count,
 * then a non-empty list is used, then the no-device message. The first name, or null, is passed
 * along.
 */
package app.fastboot;

import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;


public abstract class FastbootStatus {
   public static final FastbootDevicePresentation presentationFor(List deviceNames, boolean permissionGranted) {
      Intrinsics.checkNotNullParameter(deviceNames, "deviceNames");
      String statusText;
      if (permissionGranted) {
         statusText = "已授权，可以选择镜像刷入";
      } else if (!deviceNames.isEmpty()) {
         statusText = "" + deviceNames.size() + "";
      } else {
         statusText = "未检测到 Fastboot 设备";
      }

      return new FastbootDevicePresentation(statusText, (String) CollectionsKt.firstOrNull(deviceNames));
   }
}
