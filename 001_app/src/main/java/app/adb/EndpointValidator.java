package app.adb;

import java.net.InetAddress;
import java.util.regex.Pattern;

import intrinsics.KotlinIntrinsics;

import results.Failures;
import results.Outcome;

import strings.StringMatching;
import strings.StringNumbers;
import strings.StringUtils;

public abstract class EndpointValidator {
    public static final String formatHostPort(String str, int i) {
        KotlinIntrinsics.checkNotNullParameter(str, "host");
        String unwrapped = StringUtils.removeSurrounding(StringUtils.trim(str).toString(), "[", "]");
        // IPv6 literals need brackets so the port separator stays unambiguous
        if (StringUtils.contains$default(unwrapped, ':', false, 2, (Object) null)) {
            str = '[' + unwrapped + ']';
        } else {
            str = unwrapped;
        }
        return str + ':' + i;
    }

    public static final boolean isValidHostname(String str) {
        KotlinIntrinsics.checkNotNullParameter(str, "value");
        // Trailing dots are dropped and "localhost" matches in any case. Only the check uses this
        // trimmed value.
        String trimmed = StringUtils.trimEnd(StringUtils.trim(str).toString(), '.');
        if (StringMatching.equals(trimmed, "localhost", true)) {
            return true;
        }
        int length = trimmed.length();
        // The whole name must be 1 to 253 characters long.
        if (!(1 <= length && length < 254)) {
            return false;
        }
        StringBuilder patternBuilder = new StringBuilder();
        // Each label is 1 to 63 letters, digits or hyphens, and cannot start or end with a hyphen.
        Pattern pattern = Pattern.compile(patternBuilder.append('^').append("[A-Za-z0-9](?:[A-Za-z0-9-]{0,61}[A-Za-z0-9])?").append("(?:\\.").append("[A-Za-z0-9](?:[A-Za-z0-9-]{0,61}[A-Za-z0-9])?").append(")*$").toString());
        return pattern.matcher(trimmed).matches();
    }

    public static final boolean isValidIpv4(String input) {
        KotlinIntrinsics.checkNotNullParameter(input, "value");
        return Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)(\\.|$)){4}$").matcher(input).matches();
    }

    public static final boolean isValidIpv6(String inputString) {
        Object outcome;
        KotlinIntrinsics.checkNotNullParameter(inputString, "value");
        // Drop a scope id such as "%wlan0" before parsing
        String address = StringUtils.substringBefore$default(inputString, '%', (String) null, 2, (Object) null);
        boolean z = false;
        if (!StringUtils.contains$default(address, ':', false, 2, (Object) null)) {
            return false;
        }
        try {
            Outcome.Companion companion = Outcome.Companion;
            // Any exception here makes the result false.
            String hostAddress = InetAddress.getByName(address).getHostAddress();
            // A result whose text has no colon, such as an IPv4 address, counts as not IPv6.
            if (hostAddress != null && StringUtils.contains$default(hostAddress, ':', false, 2, (Object) null)) {
                z = true;
            }
            outcome = Outcome.of(Boolean.valueOf(z));
        } catch (Throwable e) {
            Outcome.Companion companion = Outcome.Companion;
            outcome = Outcome.of(Failures.createFailure(e));
        }
        Boolean bool = Boolean.FALSE;
        if (Outcome.isFailure(outcome)) {
            outcome = bool;
        }
        return ((Boolean) outcome).booleanValue();
    }

    public static final boolean isValidHost(String value) {
        KotlinIntrinsics.checkNotNullParameter(value, "value");
        String unwrapped = StringUtils.removeSurrounding(StringUtils.trim(value).toString(), "[", "]");
        return isValidIpv4(unwrapped) || isValidIpv6(unwrapped) || isValidHostname(unwrapped);
    }

    /**
     * Bit 2 of i means the caller omitted defaultPort, so 5555 is used.
     */
    public static AdbEndpoint parseEndpoint$default(String value, Integer defaultPort, int i, Object obj) {
        if ((i & 2) != 0) {
            defaultPort = 5555;
        }
        return parseEndpoint(value, defaultPort);
    }

    /**
     * Returns null for blank input, a bad port, an invalid host, or a missing port when num is
     * null. The stored host keeps its original form.
     */
    public static final AdbEndpoint parseEndpoint(String str, Integer num) {
        AdbEndpoint adbEndpoint;
        Integer port;
        KotlinIntrinsics.checkNotNullParameter(str, "value");
        String trim = StringUtils.trim(str).toString();
        if (StringUtils.isBlank(trim)) {
            return null;
        }
        int index = 0;
        // Bracketed form: "[host]" or "[host]:port"
        if (StringMatching.startsWith$default(trim, "[", false, 2, (Object) null)) {
            int closeIndex = StringUtils.indexOf$default(trim, ']', 0, false, 6, (Object) null);
            // This catches both "[]" (index 1) and a missing ']' (index -1).
            if (closeIndex <= 1) {
                return null;
            }
            String host = trim.substring(1, closeIndex);
            KotlinIntrinsics.checkNotNullExpressionValue(host, "substring(...)");
            String rest = trim.substring(closeIndex + 1);
            KotlinIntrinsics.checkNotNullExpressionValue(rest, "substring(...)");
            if (StringUtils.isBlank(rest)) {
                if (num == null) {
                    return null;
                }
                adbEndpoint = new AdbEndpoint(host, num.intValue());
            } else if (!StringMatching.startsWith$default(rest, ":", false, 2, (Object) null) || rest.length() == 1) {
                return null;
            } else {
                String portText = rest.substring(1);
                KotlinIntrinsics.checkNotNullExpressionValue(portText, "substring(...)");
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
            // Example: "host:abc" returns null because the port does not parse.
            String hostPart = StringUtils.substringBefore$default(trim, ':', (String) null, 2, (Object) null);
            String portPart = StringUtils.substringAfter$default(trim, ':', (String) null, 2, (Object) null);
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

    /**
     * Accepts only integers from 1 to 65535, so "0", "65536" and non-numbers give null.
     */
    public static final Integer parsePort(String str) {
        Integer parsed = StringNumbers.toIntOrNull(str);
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
