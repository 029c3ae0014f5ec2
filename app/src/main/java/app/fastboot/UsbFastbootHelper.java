/*
 * Recognizes fastboot-capable USB devices and builds labels for them. findFastbootInterface
 * returns the first interface with class 255, subclass 66 and protocol 3 that also has both a bulk
 * IN and a bulk OUT endpoint. isFastbootDevice is only a non-null test on that result.
 * describeDevice joins a fixed prefix with the non-blank manufacturer and product names and
 * appends a formatted vendor and product id in parentheses.
 */
package app.fastboot;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.Arrays;
import java.util.Locale;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;


public final class UsbFastbootHelper {
   public static final UsbFastbootHelper INSTANCE = new UsbFastbootHelper();

   public final UsbInterface findFastbootInterface(UsbDevice device) {
      Intrinsics.checkNotNullParameter(device, "device");
      int index = 0;

      // Interfaces are checked in index order, so the lowest matching index wins; a device with no
      // match returns null.
      for (int count = device.getInterfaceCount(); index < count; ++index) {
         UsbInterface ui = device.getInterface(index);
         Intrinsics.checkNotNullExpressionValue(ui, "getInterface(...)");
         if (ui.getInterfaceClass() == 255 && ui.getInterfaceSubclass() == 66 && ui.getInterfaceProtocol() == 3 && hasBulkInOutEndpoints(ui)) {
            return ui;
         }
      }

      return null;
   }

   public final boolean isFastbootDevice(UsbDevice device) {
      Intrinsics.checkNotNullParameter(device, "device");
      return this.findFastbootInterface(device) != null;
   }

   public final String describeDevice(UsbDevice device) {
      Intrinsics.checkNotNullParameter(device, "device");
      String id = String.format(Locale.US, "", Arrays.copyOf(new Object[]{Integer.valueOf(device.getVendorId()), Integer.valueOf(device.getProductId())}, 2));
      Intrinsics.checkNotNullExpressionValue(id, "format(...)");
      String productName = device.getProductName();
      // Null or blank names are dropped so they add no empty part to the label.
      String product = productName == null || StringsKt.isBlank(productName) ? null : productName;
      String manufacturerName = device.getManufacturerName();
      String manufacturer = manufacturerName != null && !StringsKt.isBlank(manufacturerName) ? manufacturerName : null;
      return CollectionsKt.joinToString(CollectionsKt.listOfNotNull(new String[]{"Fastboot", manufacturer, product}), "", "", "", -1, "...", null) + " (" + id + ")";
   }

   public final boolean hasBulkInOutEndpoints(UsbInterface ui) {
      boolean hasIn = false;
      boolean hasOut = false;
      int endpointIndex = 0;

      for (int count = ui.getEndpointCount(); endpointIndex < count; ++endpointIndex) {
         UsbEndpoint endpoint = ui.getEndpoint(endpointIndex);
         // Type 2 is UsbConstants.USB_ENDPOINT_XFER_BULK; direction 128 is USB_DIR_IN and 0 is
         // USB_DIR_OUT, and other endpoint types are ignored.
         if (endpoint.getType() == 2) {
            if (endpoint.getDirection() == 128) {
               hasIn = true;
            } else if (endpoint.getDirection() == 0) {
               hasOut = true;
            }
         }
      }

      // Several endpoints in the same direction count once; the interface qualifies only when both
      // directions are present.
      return hasIn && hasOut;
   }
}
