/*
 * Chooses which discovered connect service belongs to a device that was just paired. Candidates
 * are CONNECT-mode services with a valid port, one per address. The normalized service name is
 * tried first, then the host unless it is loopback, and each stage accepts only a unique match.
 */
package app.adb;

import com.bramerio.adbassist.model.ScannedAdbDevice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;




public abstract class DeviceMatcherKt {
    // Prefers a connect service with the pairing service's name, then one on the same host, else the first.
    public static final ScannedAdbDevice findMatchingDevice(
            ScannedAdbDevice pairingDevice,
            List<ScannedAdbDevice> devices
    ) {
        Intrinsics.checkNotNullParameter(pairingDevice, "pairingDevice");
        Intrinsics.checkNotNullParameter(devices, "devices");
        // Keeps only connect services whose port lies in 1..65535, so a service advertised with
        // port 0 is dropped.
        List<ScannedAdbDevice> list = new ArrayList<>();
        for (ScannedAdbDevice d : devices) {
            if (d.getMode() == ScannedAdbDevice.Mode.CONNECT) {
                int port = d.getPort();
                if (port > 0 && port < 65536) {
                    list.add(d);
                }
            }
        }
        // Deduplicates by address, keeping the first entry for each, so one service seen twice
        // counts as one candidate.
        HashSet seen = new HashSet();
        List<ScannedAdbDevice> candidates = new ArrayList<>();

        int i = 0;
        int size = list.size();
        while (i < size) {
            ScannedAdbDevice element = list.get(i);
            i++;
            if (seen.add(element.getAddress())) {
                candidates.add(element);
            }
        }
        if (candidates.isEmpty()) {
            return null;
        }
        // An empty normalized name skips name matching rather than matching every candidate whose
        // name also normalizes to empty.
        String pairingName = normalizeServiceName(pairingDevice.getName());
        if (pairingName.length() > 0) {
            List<ScannedAdbDevice> nameMatches = new ArrayList<>();
            int k = 0;
            int nameCount = candidates.size();
            while (k < nameCount) {
                ScannedAdbDevice candidate = candidates.get(k);
                k++;
                if (StringsKt.equals(normalizeServiceName(candidate.getName()), pairingName, true)) {
                    nameMatches.add(candidate);
                }
            }
            // singleOrNull gives null when two or more candidates share the name, so an ambiguous
            // name falls through to host matching.
            ScannedAdbDevice exactMatch = CollectionsKt.singleOrNull(nameMatches);
            if (exactMatch != null) {
                return exactMatch;
            }
        }
        // Host matching runs only for a non-loopback pairing host, and both sides go through
        // normalizeHost, so "[FE80::1]" equals "fe80::1".
        if (!isLocalHost(pairingDevice.getHost())) {
            List<ScannedAdbDevice> hostMatches = new ArrayList<>();

            int j = 0;
            int hostCount = candidates.size();
            while (j < hostCount) {
                ScannedAdbDevice element = candidates.get(j);
                j++;
                if (Intrinsics.areEqual(
                        normalizeHost(element.getHost()),
                        normalizeHost(pairingDevice.getHost())
                )) {
                    hostMatches.add(element);
                }
            }
            ScannedAdbDevice first = CollectionsKt.singleOrNull(hostMatches);
            if (first != null) {
                return first;
            }
        }
        // With no unique name or host match, the result is the sole candidate when exactly one
        // exists, and null otherwise.
        return CollectionsKt.singleOrNull(candidates);
    }

    public static final boolean isLocalHost(String host) {
        // The host is normalized first, so " LOCALHOST " and "[::1]" both count, and the set holds
        // both forms of the IPv6 loopback.
        return SetsKt.setOf("127.0.0.1", "::1", "0:0:0:0:0:0:0:1", "localhost").contains(normalizeHost(host));
    }

    public static final String normalizeHost(String host) {
        // Trims, strips one pair of surrounding brackets, then lower-cases with the root locale: "
        // [FE80::1] " becomes "fe80::1".
        String asJavaString = StringsKt.removeSurrounding(StringsKt.trim(host).toString(), "[", "]").toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(asJavaString, "toLowerCase(...)");
        return asJavaString;
    }

    public static final String normalizeServiceName(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        // Trailing dots go first, so "phone._adb-tls-connect._tcp.local." still loses its
        // service-type suffix in the next step.
        String cleaned = StringsKt.trimEnd(StringsKt.trim(name).toString(), '.');
        String regex = new Regex(
                "\\._adb-tls-(?:pairing|connect)\\._tcp(?:\\.local)?$",
                RegexOption.IGNORE_CASE
        ).replace(cleaned, "");
        // A trailing counter such as " (2)" is removed last, so "phone (2)" normalizes to "phone".
        return StringsKt.trim(new Regex("\\s+\\(\\d+\\)$").replace(regex, "")).toString();
    }
}
