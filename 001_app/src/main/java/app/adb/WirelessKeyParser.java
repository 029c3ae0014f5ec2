package app.adb;

import n5.Intrinsics;

import u5.StringsKt__StringNumberConversionsKt;
import u5.StringsKt__StringsJVMKt;
import u5.StringsKt__StringsKt;

public abstract class WirelessKeyParser {
    /**
     * Turns a "wireless:<host>:<port>" session key back into an endpoint; any other prefix or
     * malformed key gives null.
     */
    public static final AdbEndpoint parseWirelessKey(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        if (!StringsKt__StringsJVMKt.startsWith$default(key, "wireless:", false, 2, null)) {
            return null;
        }
        String rest = StringsKt__StringsKt.removePrefix(key, "wireless:");
        int colon = StringsKt__StringsKt.indexOf$default(rest, ':', 0, false, 6, null);
        if (colon <= 0 || colon == StringsKt__StringsKt.getLastIndex(rest)) {
            return null;
        }
        String hostRaw = rest.substring(0, colon);
        Intrinsics.checkNotNullExpressionValue(hostRaw, "substring(...)");
        String host = StringsKt__StringsKt.removeSurrounding(StringsKt__StringsKt.trim(hostRaw).toString(), "[", "]");
        String portRaw = rest.substring(colon + 1);
        Intrinsics.checkNotNullExpressionValue(portRaw, "substring(...)");
        // Non-digits and values beyond int range both give null.
        Integer parsedPort = StringsKt__StringNumberConversionsKt.toIntOrNull(portRaw);
        if (parsedPort == null) {
            return null;
        }
        Integer port = parsedPort;
        int portInt = port.intValue();
        // Only 1..65535 is accepted, so "0" or "70000" yields null.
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
