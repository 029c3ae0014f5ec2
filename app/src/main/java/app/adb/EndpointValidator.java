/*
 * Validates and parses ADB host and port text. parseEndpoint trims the input and splits it by
 * bracket or colon rules, using a default port when none is given. The result is accepted only if
 * isValidHost passes, which tries the IPv4, IPv6 and hostname checks in turn. Parse failures
 * return null instead of throwing.
 */
package app.adb;

import java.net.InetAddress;
import java.util.regex.Pattern;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;




public abstract class EndpointValidator {
    public static final String formatHostPort(String str, int i) {
        Intrinsics.checkNotNullParameter(str, "host");
        String unwrapped = StringsKt.removeSurrounding(StringsKt.trim(str).toString(), "[", "]");
        // IPv6 literals need brackets so the port separator stays unambiguous
        if (StringsKt.contains(unwrapped, ':', false)) {
            str = '[' + unwrapped + ']';
        } else {
            str = unwrapped;
        }
        return str + ':' + i;
    }

    public static final boolean isValidHostname(String str) {
        Intrinsics.checkNotNullParameter(str, "value");
        // Trailing dots of a fully qualified name are dropped before the checks, so
        // "my-host.local." is tested as "my-host.local"; "localhost" in any case is accepted
        // outright.
        String trimmed = StringsKt.trimEnd(StringsKt.trim(str).toString(), '.');
        if (StringsKt.equals(trimmed, "localhost", true)) {
            return true;
        }
        int length = trimmed.length();
        if (!(1 <= length && length < 254)) {
            return false;
        }
        StringBuilder patternBuilder = new StringBuilder();
        // Each dot-separated label is 1 to 63 letters, digits or hyphens and starts and ends with
        // a letter or digit, so "a-b.c" matches while "-a" and "a..b" do not.
        Pattern pattern = Pattern.compile(patternBuilder.append('^').append("[A-Za-z0-9](?:[A-Za-z0-9-]{0,61}[A-Za-z0-9])?").append("(?:\\.").append("[A-Za-z0-9](?:[A-Za-z0-9-]{0,61}[A-Za-z0-9])?").append(")*$").toString());
        return pattern.matcher(trimmed).matches();
    }

    public static final boolean isValidIpv4(String input) {
        Intrinsics.checkNotNullParameter(input, "value");
        return Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)(\\.|$)){4}$").matcher(input).matches();
    }

    public static final boolean isValidIpv6(String inputString) {
        Object outcome;
        Intrinsics.checkNotNullParameter(inputString, "value");
        // Drop a scope id such as "%wlan0" before parsing
        String address = StringsKt.substringBefore(inputString, '%', inputString);
        boolean z = false;
        if (!StringsKt.contains(address, ':', false)) {
            return false;
        }
        try {
            String hostAddress = InetAddress.getByName(address).getHostAddress();
            // True only if the parsed address prints back with a colon; any exception from
            // getByName is caught and turned into false.
            if (hostAddress != null && StringsKt.contains(hostAddress, ':', false)) {
                z = true;
            }
            outcome = Boolean.valueOf(z);
        } catch (Throwable e) {
            outcome = kotlin.ResultKt.createFailure(e);
        }
        if ((outcome instanceof kotlin.Result.Failure)) {
            outcome = Boolean.FALSE;
        }
        return ((Boolean) outcome).booleanValue();
    }

    public static final boolean isValidHost(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        String unwrapped = StringsKt.removeSurrounding(StringsKt.trim(value).toString(), "[", "]");
        return isValidIpv4(unwrapped) || isValidIpv6(unwrapped) || isValidHostname(unwrapped);
    }

    public static AdbEndpoint parseEndpoint$default(String value, Integer defaultPort, int i, Object obj) {
        // Kotlin default-argument bridge: bit 2 of the mask marks the port as omitted, which sets
        // it to 5555.
        if ((i & 2) != 0) {
            defaultPort = 5555;
        }
        return parseEndpoint(value, defaultPort);
    }

    public static final AdbEndpoint parseEndpoint(String str, Integer num) {
        AdbEndpoint adbEndpoint;
        Integer port;
        Intrinsics.checkNotNullParameter(str, "value");
        String trim = StringsKt.trim(str).toString();
        if (StringsKt.isBlank(trim)) {
            return null;
        }
        int index = 0;
        // Bracketed form: "[host]" or "[host]:port"
        if (StringsKt.startsWith(trim, "[", false)) {
            int closeIndex = StringsKt.indexOf(trim, ']', 0, false);
            // A missing ']' gives -1 and "[]" gives 1, and both are rejected, so a bracketed host
            // is never empty.
            if (closeIndex <= 1) {
                return null;
            }
            String host = trim.substring(1, closeIndex);
            Intrinsics.checkNotNullExpressionValue(host, "substring(...)");
            String rest = trim.substring(closeIndex + 1);
            Intrinsics.checkNotNullExpressionValue(rest, "substring(...)");
            // After the bracket, only nothing or ':' followed by a port may come. With nothing,
            // the default port is used, or null is returned if the default is null. "[::1]x" and
            // "[::1]:" return null.
            if (StringsKt.isBlank(rest)) {
                if (num == null) {
                    return null;
                }
                adbEndpoint = new AdbEndpoint(host, num.intValue());
            } else if (!StringsKt.startsWith(rest, ":", false) || rest.length() == 1) {
                return null;
            } else {
                String portText = rest.substring(1);
                Intrinsics.checkNotNullExpressionValue(portText, "substring(...)");
                Integer parsePort = parsePort(portText);
                if (parsePort == null) {
                    return null;
                }
                adbEndpoint = new AdbEndpoint(host, parsePort.intValue());
            }
            if (!isValidHost(adbEndpoint.getHost())) {
                return null;
            }
            return adbEndpoint;
        }
        int i = 0;
        while (true) {
            if (index >= trim.length()) {
                break;
            }
            if (trim.charAt(index) == ':') {
                i++;
                index++;
            } else {
                index++;
            }
        }
        // No colon: bare host; several colons: unbracketed IPv6 literal; one colon: host:port
        if (i == 0) {
            if (num == null) {
                return null;
            }
            adbEndpoint = new AdbEndpoint(trim, num.intValue());
        } else if (i != 1) {
            if (num == null) {
                return null;
            }
            adbEndpoint = new AdbEndpoint(trim, num.intValue());
        } else {
            String hostPart = StringsKt.substringBefore(trim, ':', trim);
            String portPart = StringsKt.substringAfter(trim, ':', trim);
            port = parsePort(portPart);
            if (port == null) {
                return null;
            }
            adbEndpoint = new AdbEndpoint(hostPart, port.intValue());
        }
        if (!isValidHost(adbEndpoint.getHost())) {
            return null;
        }
        return adbEndpoint;
    }

    public static final Integer parsePort(String str) {
        // toIntOrNull gives null for non-numeric text and for numbers too large for an int; after
        // that, 0 and 65536 are refused as out of range.
        Integer parsed = StringsKt.toIntOrNull(str);
        if (parsed == null) {
            return null;
        }
        int intValue = parsed.intValue();
        boolean z = false;
        if (1 <= intValue && intValue < 65536) {
            z = true;
        }
        if (z) {
            return parsed;
        }
        return null;
    }
}
