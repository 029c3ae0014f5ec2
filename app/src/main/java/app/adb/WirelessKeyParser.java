/*
 * Turns a "wireless:host:port" registry key back into an AdbEndpoint. It returns null for any
 * other prefix, a malformed layout, a port outside 1 to 65535 or a host that EndpointValidator
 * rejects.
 */
package app.adb;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;



public abstract class WirelessKeyParser {
    public static final AdbEndpoint parseWirelessKey(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        if (!StringsKt.startsWith(key, "wireless:", false)) {
            return null;
        }
        String rest = StringsKt.removePrefix(key, "wireless:");
        int colon = rest.lastIndexOf(':');
        // The last colon splits host from port, so IPv6 hosts keep their inner colons. A colon at
        // index 0 means an empty host, and one at the end means an empty port.
        if (colon <= 0 || colon == StringsKt.getLastIndex(rest)) {
            return null;
        }
        String hostRaw = rest.substring(0, colon);
        Intrinsics.checkNotNullExpressionValue(hostRaw, "substring(...)");
        // Example: "wireless:[fe80::1]:5555" gives rest "[fe80::1]:5555", then host "fe80::1"
        // after trimming and dropping the brackets, and port 5555.
        String host = StringsKt.removeSurrounding(StringsKt.trim(hostRaw).toString(), "[", "]");
        String portRaw = rest.substring(colon + 1);
        Intrinsics.checkNotNullExpressionValue(portRaw, "substring(...)");
        Integer parsedPort = StringsKt.toIntOrNull(portRaw);
        if (parsedPort == null) {
            return null;
        }
        Integer port = parsedPort;
        int portInt = port.intValue();
        // Port 0 or 65536 fails this range check and yields null.
        if (!(1 <= portInt && portInt < 65536)) {
            port = null;
        }
        if (port == null) {
            return null;
        }
        int portInt2 = port.intValue();
        if (!EndpointValidator.isValidHost(host)) {
            return null;
        }
        return new AdbEndpoint(host, portInt2);
    }
}
