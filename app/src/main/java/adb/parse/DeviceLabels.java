/*
 * Picks a display label for a device connection: a non-blank connection name wins, then a fixed
 * USB label for USB type or a USB bus path host, then a wireless label for a blank host, else the
 * formatted host and port.
 */
package adb.parse;

import app.adb.EndpointValidator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class DeviceLabels {
    public static final String deviceLabel(String connectionName, String connectionType, String host, int port) {
        Intrinsics.checkNotNullParameter(connectionName, "connectionName");
        Intrinsics.checkNotNullParameter(connectionType, "connectionType");
        Intrinsics.checkNotNullParameter(host, "host");
        if (StringsKt.isBlank(connectionName)) {
            connectionName = null;
        }
        if (connectionName != null) {
            return connectionName;
        } else if (StringsKt.equals(connectionType, "USB", true) || StringsKt.startsWith(host, "/dev/bus/usb/", false)) {
            return "USB 设备";
        } else {
            if (StringsKt.isBlank(host)) {
                return "无线设备";
            }
            return EndpointValidator.formatHostPort(host, port);
        }
    }
}
