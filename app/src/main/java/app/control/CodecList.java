/*
 * Chooses an H.264 video decoder name for the current device. getAvcDecoderNames lists installed
 * decoders that accept video/avc. isBlockedDevice matches a lowercase fingerprint built from Build
 * fields against the blockedNames entries. findDecoder feeds both into selectDecoder, which
 * returns a preferredDecoders entry only for a matched device and only if that decoder is
 * installed. No mutable state is kept; each call reads the platform again.
 */
package app.control;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;


import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;



public final class CodecList {
    public static final CodecList instance = new CodecList();
    /**
     * Checked in this order, so the first entry wins when both are installed.
     */
    public static final List preferredDecoders = CollectionsKt.listOf(new String[]{"c2.android.avc.decoder", "OMX.google.h264.decoder"});
    /**
     * Compared as substrings of the lowercased fingerprint, so an entry can only match if it is
     * written in lowercase.
     */
    public static final List blockedNames = CollectionsKt.listOf(new String[]{"", "", "", "", "", ""});

    public final List getAvcDecoderNames() {
        Object result;
        try {
            // Enumerates the regular codec list. Any failure here or in the filters below is
            // caught and turned into an empty list.
            MediaCodecInfo[] codecInfos = new MediaCodecList(0).getCodecInfos();
            Intrinsics.checkNotNullExpressionValue(codecInfos, "getCodecInfos(...)");
            Collection decoders = new ArrayList();
            for (MediaCodecInfo info : codecInfos) {
                // Encoders are dropped first. The remaining decoders are kept only if one of their
                // supported types matches video/avc, ignoring case.
                if (!info.isEncoder()) {
                    decoders.add(info);
                }
            }
            Iterable decoderList = (List) decoders;
            Collection avcDecoders = new ArrayList();
            for (Object element : decoderList) {
                MediaCodecInfo info = (MediaCodecInfo) element;
                Intrinsics.checkNotNull(info);
                if (supportsType(info, "video/avc")) {
                    avcDecoders.add(element);
                }
            }
            Iterable avcDecoderList = (List) avcDecoders;
            Collection names = new ArrayList(CollectionsKt.collectionSizeOrDefault(avcDecoderList, 10));
            Iterator iterator = avcDecoderList.iterator();
            while (iterator.hasNext()) {
                Object item = iterator.next();
                MediaCodecInfo info = (MediaCodecInfo) item;
                names.add(info.getName());
            }
            result = (List) names;
        } catch (Throwable th) {
            result = kotlin.ResultKt.createFailure(th);
        }
        List empty = CollectionsKt.emptyList();
        // A failure result is swapped for the empty list, so callers never see an exception from
        // this method.
        return (List) ((result instanceof kotlin.Result.Failure) ? empty : result);
    }

    public final boolean isBlockedDevice() {
        StringBuilder deviceInfo = new StringBuilder();
        // Fields are joined with single spaces, so a name without a space cannot match across two
        // adjacent fields.
        deviceInfo.append(Build.MANUFACTURER).append(' ').append(Build.BRAND).append(' ').append(Build.HARDWARE).append(' ').append(Build.BOARD).append(' ').append(Build.DEVICE).append(' ').append(Build.PRODUCT).append(' ');
        // SoC manufacturer and model exist only from API 31, so older devices are matched on the
        // other fields alone.
        if (Build.VERSION.SDK_INT >= 31) {
            deviceInfo.append(Build.SOC_MANUFACTURER).append(' ').append(Build.SOC_MODEL);
        }
        String text = deviceInfo.toString();
        Locale locale = Locale.US;
        Intrinsics.checkNotNullExpressionValue(locale, "");
        // Locale.US keeps lowercasing independent of the user's locale, avoiding cases such as the
        // Turkish dotless i.
        String signature = text.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(signature, "toLowerCase(...)");
        Iterable blocked = blockedNames;
        if ((blocked instanceof Collection) && ((Collection) blocked).isEmpty()) {
            return false;
        }
        for (Object element : blocked) {
            String name = (String) element;
            if (StringsKt.contains(signature, name, false)) {
                return true;
            }
        }
        return false;
    }

    public final String findDecoder() {
        return selectDecoder(getAvcDecoderNames(), isBlockedDevice());
    }

    public final String selectDecoder(List availableDecoderNames, boolean blockedDevice) {
        Object next;
        Intrinsics.checkNotNullParameter(availableDecoderNames, "availableDecoderNames");
        // On a device that did not match, no decoder is forced, and the empty result is returned
        // without looking at the list.
        if (!blockedDevice) {
            return "";
        }
        Iterator iterator = preferredDecoders.iterator();
        search:
        while (true) {
            if (iterator.hasNext()) {
                next = iterator.next();
                String preferredName = (String) next;
                // Each preferred name is looked up in the available list ignoring case. The outer
                // loop exits with that preferred name as soon as one is found.
                if (!(availableDecoderNames instanceof Collection) || !availableDecoderNames.isEmpty()) {
                    Iterator availableIterator = availableDecoderNames.iterator();
                    while (true) {
                        if (!availableIterator.hasNext()) {
                            break;
                        }
                        String decoder = (String) availableIterator.next();
                        if (StringsKt.equals(decoder, preferredName, true)) {
                            break search;
                        }
                    }
                }
            } else {
                next = null;
                break;
            }
        }
        // The preferred spelling is returned, not the platform's. For example, with only
        // OMX.Google.H264.Decoder available on a matched device, c2.android.avc.decoder is absent,
        // so OMX.google.h264.decoder is returned.
        String decoderName = (String) next;
        return decoderName == null ? "" : decoderName;
    }

    public final boolean supportsType(MediaCodecInfo codecInfo, String mimeType) {
        String[] supportedTypes = codecInfo.getSupportedTypes();
        Intrinsics.checkNotNullExpressionValue(supportedTypes, "getSupportedTypes(...)");
        for (String supportedType : supportedTypes) {
            if (StringsKt.equals(supportedType, mimeType, true)) {
                return true;
            }
        }
        return false;
    }
}
