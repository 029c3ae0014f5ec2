/*
 * Decides whether pairing is supported, picks the next scanned device to pair with, turns that
 * choice into a status string and validates a typed pairing code. selectPairingTarget chains
 * isPairingDevice, addressOf and isProcessed as the stages of one lazy sequence, and
 * describeSelection reads the PairingSelection it returns. The caller owns processedAddresses, and
 * any address added to it is skipped on the next call.
 */
package com.bramerio.adbassist.notification;

import com.bramerio.adbassist.model.ScannedAdbDevice;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import pairing.PairingMode;

public abstract class PairingSelectionKt {

    /**
     * Examples: (29, any) gives Unsupported, (31, false) gives Show, (33, false) gives Request.
     * Below API 33 permissionGranted is ignored.
     */
    public static final PairingMode resolvePairingMode(int sdkInt, boolean permissionGranted) {
        return sdkInt < 30 ? PairingMode.Unsupported : (sdkInt < 33 || permissionGranted) ? PairingMode.Show : PairingMode.Request;
    }

    public static final String describeSelection(PairingSelection selection) {
        Intrinsics.checkNotNullParameter(selection, "selection");
        // Searching is a singleton, so it is compared by equality. Found is matched by type,
        // whatever device it holds.
        if (Intrinsics.areEqual(selection, PairingSelection.Searching.INSTANCE)) {
            return "正在搜索配对服务";
        }
        if (selection instanceof PairingSelection.Found) {
            return "已找到配对服务";
        }
        // Any other PairingSelection subtype throws here.
        throw new NoWhenBranchMatchedException();
    }

    public static final String extractPairingCode(CharSequence charSequence) {
        String string;
        // Null input gives null. Surrounding whitespace is trimmed, then the whole rest must be
        // exactly six digits. For example, " 123456 " gives "123456", while "12345" and "1234567"
        // give null.
        if (charSequence == null || (string = charSequence.toString()) == null || (string = StringsKt.trim(string).toString()) == null) {
            return null;
        }
        // Regex.matches needs the whole string to match, so "a123456" gives null. On the JVM, \d
        // matches only ASCII 0 to 9, so full-width digits also give null.
        return new Regex("\\d{6}").matches(string) ? string : null;
    }

    // First device in pairing mode, one per address, not yet processed, ordered by address.
    public static final PairingSelection selectPairingTarget(List devices, Set processedAddresses) {
        Intrinsics.checkNotNullParameter(devices, "devices");
        Intrinsics.checkNotNullParameter(processedAddresses, "processedAddresses");
        // The order of stages matters. Only PAIR devices reach distinctBy, which keeps the first
        // of each address in list order. Processed addresses are dropped next, and sorting comes
        // last. For example, with devices [B, A], both in PAIR mode, and processed {A}, the result
        // is Found(B).
        ScannedAdbDevice scannedAdbDevice = (ScannedAdbDevice) SequencesKt.firstOrNull(SequencesKt.sortedWith(
                SequencesKt.filterNot(SequencesKt.distinctBy(SequencesKt.filter(CollectionsKt.asSequence(devices),
                        it -> isPairingDevice((ScannedAdbDevice) it)), it -> addressOf((ScannedAdbDevice) it)),
                        it -> isProcessed(processedAddresses, (ScannedAdbDevice) it)),
                new Comparator() {
                    @Override
                    public final int compare(Object first, Object second) {
                        return ComparisonsKt.compareValues(((ScannedAdbDevice) first).getAddress(), ((ScannedAdbDevice) second).getAddress());
                    }
                }));
        // An empty list, or one where every pairing address is already processed, gives Searching.
        return scannedAdbDevice != null ? new PairingSelection.Found(scannedAdbDevice) : PairingSelection.Searching.INSTANCE;
    }

    public static final boolean isPairingDevice(ScannedAdbDevice it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return it.getMode() == ScannedAdbDevice.Mode.PAIR;
    }

    public static final String addressOf(ScannedAdbDevice it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return it.getAddress();
    }

    public static final boolean isProcessed(Set processedAddresses, ScannedAdbDevice it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // Match is by exact address string.
        return processedAddresses.contains(it.getAddress());
    }
}
