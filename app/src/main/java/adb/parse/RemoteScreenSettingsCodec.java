/*
 * Converts remote-screen settings to and from a flat map of string values under five fixed keys.
 * fromValues reads each key, accepting numeric selections only as valid indices into the matching
 * RemoteScreenOptions list and booleans only as true or false in any case, and uses the default
 * settings for anything missing or invalid. toValues first clamps the three selections into range,
 * then writes all five values as strings.
 */
package adb.parse;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

public final class RemoteScreenSettingsCodec {

    /**
     * Shared instance; the codec keeps no per-call state.
     */
    public static final RemoteScreenSettingsCodec instance = new RemoteScreenSettingsCodec();

    /**
     * The storage keys this codec reads and writes; getKeys returns this same set.
     */
    public static final Set keys = SetsKt.setOf(new String[]{"remote_screen_bitrate", "remote_screen_resolution", "remote_screen_frame_rate", "remote_screen_audio", "remote_screen_off"});

    public final Set getKeys() {
        return keys;
    }

    public final RemoteScreenSettings fromValues(Map values) {
        Intrinsics.checkNotNullParameter(values, "values");
        // Mask 31 asks the constructor for defaults on all five arguments, so base supplies the
        // fallback for every key.
        RemoteScreenSettings base = new RemoteScreenSettings(0, 0, 0, false, false, 31, (DefaultConstructorMarker) null);
        // Example: if the bitrate list had four options the valid range would be 0..3, so a stored
        // "2" gives 2 while "7", "-1" or "abc" give base's bitrate selection.
        return new RemoteScreenSettings(parseBoundedInt((String) values.get("remote_screen_bitrate"), CollectionsKt.getIndices(RemoteScreenOptions.INSTANCE.getBitrateOptions()), base.getBitrateSelection()), parseBoundedInt((String) values.get("remote_screen_resolution"), CollectionsKt.getIndices(RemoteScreenOptions.INSTANCE.getResolutionOptions()), base.getResolutionSelection()), parseBoundedInt((String) values.get("remote_screen_frame_rate"), CollectionsKt.getIndices(RemoteScreenOptions.INSTANCE.getFrameRateOptions()), base.getFrameRateSelection()), parseBoolean((String) values.get("remote_screen_audio"), base.isAudioEnabled()), parseBoolean((String) values.get("remote_screen_off"), base.isScreenOffEnabled()));
    }

    public final Map toValues(RemoteScreenSettings settings) {
        Intrinsics.checkNotNullParameter(settings, "settings");
        // Clamping first means out-of-range selections are never written.
        RemoteScreenSettings sanitized = clamp(settings);
        return MapsKt.mapOf(TuplesKt.to("remote_screen_bitrate", String.valueOf(sanitized.getBitrateSelection())), TuplesKt.to("remote_screen_resolution", String.valueOf(sanitized.getResolutionSelection())), TuplesKt.to("remote_screen_frame_rate", String.valueOf(sanitized.getFrameRateSelection())), TuplesKt.to("remote_screen_audio", String.valueOf(sanitized.isAudioEnabled())), TuplesKt.to("remote_screen_off", String.valueOf(sanitized.isScreenOffEnabled())));
    }

    public final RemoteScreenSettings clamp(RemoteScreenSettings settings) {
        RemoteScreenSettings base = new RemoteScreenSettings(0, 0, 0, false, false, 31, (DefaultConstructorMarker) null);
        Integer bitrateValue = settings.getBitrateSelection();
        int bitrateIndex = bitrateValue.intValue();
        boolean inRange = false;
        // An index outside the list becomes null, which the next line replaces with the default
        // selection.
        if (bitrateIndex < 0 || bitrateIndex >= RemoteScreenOptions.INSTANCE.getBitrateOptions().size()) {
            bitrateValue = null;
        }
        int bitrate = bitrateValue != null ? bitrateValue.intValue() : base.getBitrateSelection();
        Integer resolutionValue = settings.getResolutionSelection();
        int resolutionIndex = resolutionValue.intValue();
        if (resolutionIndex < 0 || resolutionIndex >= RemoteScreenOptions.INSTANCE.getResolutionOptions().size()) {
            resolutionValue = null;
        }
        int resolution = resolutionValue != null ? resolutionValue.intValue() : base.getResolutionSelection();
        Integer frameRateValue = settings.getFrameRateSelection();
        int frameRateIndex = frameRateValue.intValue();
        // Same inclusive-exclusive range test as the two above, written as a positive check.
        if (frameRateIndex >= 0 && frameRateIndex < RemoteScreenOptions.INSTANCE.getFrameRateOptions().size()) {
            inRange = true;
        }
        if (!inRange) {
            frameRateValue = null;
        }
        int frame = frameRateValue != null ? frameRateValue.intValue() : base.getFrameRateSelection();
        return RemoteScreenSettings.copyDefault(settings, bitrate, resolution, frame, false, false, 24, null);
    }

    /**
     * Lower-cases with Locale.ROOT, so "TRUE" gives true; null or any other text such as "yes"
     * gives the fallback.
     */
    public final boolean parseBoolean(String value, boolean fallback) {
        String lowered = value != null ? value.toLowerCase(Locale.ROOT) : null;
        if (Intrinsics.areEqual(lowered, "true")) {
            return true;
        }
        if (Intrinsics.areEqual(lowered, "false")) {
            return false;
        }
        return fallback;
    }

    /**
     * Null, non-numeric or overflowing text cannot be parsed to an int and yields the fallback;
     * the range check is inclusive at both ends.
     */
    public final int parseBoundedInt(String value, IntRange range, int fallback) {
        if (value != null) {
            Integer parsed = StringsKt.toIntOrNull(value);
            if (parsed != null) {
                int number = parsed.intValue();
                // Numbers outside the option range fall back to the default.
                if (number <= range.getLast() && range.getFirst() <= number) {
                    return number;
                }
            }
        }
        return fallback;
    }
}
