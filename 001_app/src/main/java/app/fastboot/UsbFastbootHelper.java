package app.fastboot;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.Arrays;
import java.util.Locale;

import n5.k_2;
import u5.c0_2;
import y4.m_2;
import y4.v_2;

public final class UsbFastbootHelper {
   public static final UsbFastbootHelper INSTANCE = new UsbFastbootHelper();

   public final UsbInterface findFastbootInterface(UsbDevice device) {
      k_2.e(device, "device");
      int index = 0;

      for (int count = device.getInterfaceCount(); index < count; ++index) {
         UsbInterface ui = device.getInterface(index);
         k_2.d(ui, "getInterface(...)");
         if (ui.getInterfaceClass() == 255 && ui.getInterfaceSubclass() == 66 && ui.getInterfaceProtocol() == 3 && hasBulkInOutEndpoints(ui)) {
            return ui;
         }
      }

      return null;
   }

   public final boolean isFastbootDevice(UsbDevice device) {
      k_2.e(device, "device");
      return this.findFastbootInterface(device) != null;
   }

   public final String describeDevice(UsbDevice device) {
      k_2.e(device, "device");
      String id = String.format(Locale.US, "", Arrays.copyOf(new Object[]{Integer.valueOf(device.getVendorId()), Integer.valueOf(device.getProductId())}, 2));
      k_2.d(id, "format(...)");
      String productName = device.getProductName();
      String product = productName == null || c0_2.Q(productName) ? null : productName;
      String manufacturerName = device.getManufacturerName();
      String manufacturer = manufacturerName != null && !c0_2.Q(manufacturerName) ? manufacturerName : null;
      return v_2.O(m_2.k(new String[]{"Fastboot", manufacturer, product}), "", null, null, 0, null, null, 62, null) + " (" + id + ")";
   }

   public final boolean hasBulkInOutEndpoints(UsbInterface ui) {
      boolean hasIn = false;
      boolean hasOut = false;
      int endpointIndex = 0;

      for (int count = ui.getEndpointCount(); endpointIndex < count; ++endpointIndex) {
         UsbEndpoint endpoint = ui.getEndpoint(endpointIndex);
         if (endpoint.getType() == 2) {
            if (endpoint.getDirection() == 128) {
               hasIn = true;
            } else if (endpoint.getDirection() == 0) {
               hasOut = true;
            }
         }
      }

      return hasIn && hasOut;
   }
}
