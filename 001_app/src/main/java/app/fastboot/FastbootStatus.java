package app.fastboot;

import java.util.List;

import n5.k_2;
import y4.v_2;

public abstract class FastbootStatus {
   public static final FastbootDevicePresentation presentationFor(List deviceNames, boolean permissionGranted) {
      k_2.e(deviceNames, "deviceNames");
      String statusText;
      if (permissionGranted) {
         statusText = "已授权，可以选择镜像刷入";
      } else if (!deviceNames.isEmpty()) {
         statusText = "" + deviceNames.size() + "";
      } else {
         statusText = "未检测到 Fastboot 设备";
      }

      return new FastbootDevicePresentation(statusText, (String) v_2.I(deviceNames));
   }
}
