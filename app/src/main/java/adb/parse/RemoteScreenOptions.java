/*
 * Turns list positions chosen for remote screen mirroring into a ScrcpyOptions value. Three fixed
 * option lists pair a display label with a number. buildSettings looks each index up and falls
 * back to a default when the index is out of range. It resolves the adaptive resolution from the
 * screen size through resolutionFromSize, then clamps the bitrate and converts it to bits per
 * second. The getters expose the same static lists buildSettings indexes, so a position taken from
 * a shown list and the index passed back line up.
 */
package adb.parse;

import java.util.List;

import app.control.ScrcpyOptions;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Holds no per-instance state; every list is static, so INSTANCE serves all callers.
 */
public final class RemoteScreenOptions {
    public static final RemoteScreenOptions INSTANCE = new RemoteScreenOptions();
    /**
     * buildSettings picks entries by position, so reordering changes what an index selects. Index
     * 1 is "4 Mbps", which is also the value used when no option is found.
     */
    public static final List bitrateOptions = CollectionsKt.listOf(new BitrateOption[]{new BitrateOption("2 Mbps", 2), new BitrateOption("4 Mbps", 4), new BitrateOption("6 Mbps", 6),
            new BitrateOption("8 Mbps", 8), new BitrateOption("10 Mbps", 10), new BitrateOption("12 Mbps", 12), new BitrateOption("16 Mbps", 16),
            new BitrateOption("20 Mbps", 20), new BitrateOption("30 Mbps", 30), new BitrateOption("40 Mbps", 40)});
    // A max size of 0 keeps the original resolution, -1 derives it from the screen size
    public static final List resolutionOptions = CollectionsKt.listOf(new ResolutionOption[]{new ResolutionOption("原始", 0), new ResolutionOption("自适应", -1),
            new ResolutionOption("360p", 360), new ResolutionOption("480p", 480), new ResolutionOption("720p", 720), new ResolutionOption("1080p", 1080),
            new ResolutionOption("1440p", 1440)});
    /**
     * The first entry carries 0. That is also the value used when no option is found.
     */
    public static final List frameRateOptions = CollectionsKt.listOf(new FrameRateOption[]{new FrameRateOption("跟随设备", 0), new FrameRateOption("30 fps", 30),
            new FrameRateOption("45 fps", 45), new FrameRateOption("60 fps", 60)});

    // Picks a resolution from the larger side of a "WxH" screen size
    public final int resolutionFromSize(String screenSize) {
        // Takes the first two digit runs separated by non-digits, as in "1080x2400" or "1080 x
        // 2400".
        Regex pattern = new Regex("(\\d+)\\D+(\\d+)");
        int i = 0;
        // find scans from index 0 and keeps only the first match, so in "1080x2400 (2340)" the
        // third number is ignored.
        MatchResult match = pattern.find(screenSize, 0);
        if (match == null) {
            // No usable size string gives 720.
            return 720;
        }
        // toIntOrNull also returns null when a digit run overflows an int: "99999999999x100" gives
        // 0 and 100, so 360.
        String str = CollectionsKt.getOrNull(match.getGroupValues(), 1);
        Integer first;
        int max;
        // If either side's lookup yields null, that side counts as 0, and the other side alone
        // decides.
        if (str != null && (first = StringsKt.toIntOrNull(str)) != null) {
            max = first;
        } else {
            max = 0;
        }
        String str2 = CollectionsKt.getOrNull(match.getGroupValues(), 2);
        if (str2 != null) {
            Integer second = StringsKt.toIntOrNull(str2);
            if (second != null) {
                i = second;
            }
        }
        // Orientation does not matter because only the larger number is compared, so "2400x1080"
        // and "1080x2400" both give 1080.
        max = Math.max(max, i);
        // Worked thresholds: "1080x2400" gives 1080, "720x1600" gives 720, "540x960" gives 480,
        // and anything shorter than 960 gives 360.
        if (max >= 2400) {
            return 1080;
        }
        if (max >= 1600) {
            return 720;
        }
        if (max >= 960) {
            return 480;
        }
        return 360;
    }

    /**
     * Returns the shared static list itself, in the order buildSettings indexes.
     */
    public final List getBitrateOptions() {
        return RemoteScreenOptions.bitrateOptions;
    }

    public final List getFrameRateOptions() {
        return RemoteScreenOptions.frameRateOptions;
    }

    public final List getResolutionOptions() {
        return RemoteScreenOptions.resolutionOptions;
    }

    /**
     * Each index is a position in the matching option list. screenSize must not be null but is
     * parsed only when the resolution option is the adaptive one.
     */
    public final ScrcpyOptions buildSettings(int bitrateIndex, int resolutionIndex, int frameRateIndex, String screenSize, boolean audioEnabled) {
        int maxMbps;
        int maxSize;
        int maxFps;
        Intrinsics.checkNotNullParameter(screenSize, "screenSize");
        // getOrNull gives null for a negative or too-large index, so a bitrateIndex of -1 or 10
        // both fall back to 4 Mbps.
        BitrateOption bitrateOption = (BitrateOption) CollectionsKt.getOrNull(bitrateOptions, bitrateIndex);
        // If no option is found, the fallbacks are 4 Mbps, a max size of 0 and 0 fps.
        maxMbps = bitrateOption != null ? bitrateOption.getMbps() : 4;
        ResolutionOption resolutionOption = (ResolutionOption) CollectionsKt.getOrNull(resolutionOptions, resolutionIndex);
        if (resolutionOption != null) {
            // Index 1 yields -1, the adaptive choice resolved just below.
            maxSize = resolutionOption.getMaxSize();
        } else {
            maxSize = 0;
        }
        // -1 is resolved here into a concrete size, so the result never carries -1.
        if (maxSize == -1) {
            // For example, resolutionIndex 1 with "1080x2400" gives 1080, and with an unparseable
            // string gives 720.
            maxSize = resolutionFromSize(screenSize);
        }
        FrameRateOption frameRateOption = (FrameRateOption) CollectionsKt.getOrNull(frameRateOptions, frameRateIndex);
        // Index 0 also yields 0, so an out-of-range frame rate index and the first option produce
        // the same result. The clamp to 1..80 applied next never changes a listed bitrate, since
        // all lie between 2 and 40.
        maxFps = frameRateOption != null ? frameRateOption.getMaxFps() : 0;
        // The Mbps value, after RangesKt.coerceIn with 1 and 80, is scaled by 1,000,000. For example, 8
        // becomes 8000000 bits per second.
        return new ScrcpyOptions(maxSize, RangesKt.coerceIn(maxMbps, 1, 80) * 1000000, maxFps, null, false, audioEnabled, null, 88, null);
    }

    /**
     * Display label plus bitrate in whole megabits; buildSettings reads only mbps.
     */
    public static final class BitrateOption {
        public final String label;
        public final int mbps;

        public BitrateOption(String label, int mbps) {
            Intrinsics.checkNotNullParameter(label, "label");
            this.label = label;
            this.mbps = mbps;
        }

        public final String getLabel() {
            return this.label;
        }

        public final int getMbps() {
            return this.mbps;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof BitrateOption)) {
                return false;
            }
            BitrateOption option = (BitrateOption) other;
            if (!Intrinsics.areEqual(this.label, option.label)) {
                return false;
            }
            // Equality and hashCode both use label and mbps.
            return this.mbps == option.mbps;
        }

        @Override
        public int hashCode() {
            return this.label.hashCode() * 31 + this.mbps;
        }

        @Override
        public String toString() {
            return "BitrateOption(label=" + this.label + ", mbps=" + this.mbps + ")";
        }
    }

    /**
     * Display label plus a frame rate cap; buildSettings copies maxFps into the result unchanged.
     */
    public static final class FrameRateOption {
        public final String label;
        public final int maxFps;

        public FrameRateOption(String label, int maxFps) {
            Intrinsics.checkNotNullParameter(label, "label");
            this.label = label;
            this.maxFps = maxFps;
        }

        public final String getLabel() {
            return this.label;
        }

        public final int getMaxFps() {
            return this.maxFps;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof FrameRateOption)) {
                return false;
            }
            FrameRateOption option = (FrameRateOption) other;
            if (!Intrinsics.areEqual(this.label, option.label)) {
                return false;
            }
            return this.maxFps == option.maxFps;
        }

        @Override
        public int hashCode() {
            return this.label.hashCode() * 31 + this.maxFps;
        }

        @Override
        public String toString() {
            return "FrameRateOption(label=" + this.label + ", maxFps=" + this.maxFps + ")";
        }
    }

    /**
     * Display label plus a size value; buildSettings passes it through unless it is -1, which it
     * replaces with a computed size.
     */
    public static final class ResolutionOption {
        public final String label;
        public final int maxSize;

        public ResolutionOption(String label, int maxSize) {
            Intrinsics.checkNotNullParameter(label, "label");
            this.label = label;
            this.maxSize = maxSize;
        }

        public final String getLabel() {
            return this.label;
        }

        public final int getMaxSize() {
            return this.maxSize;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ResolutionOption)) {
                return false;
            }
            ResolutionOption option = (ResolutionOption) other;
            if (!Intrinsics.areEqual(this.label, option.label)) {
                return false;
            }
            return this.maxSize == option.maxSize;
        }

        @Override
        public int hashCode() {
            // Label and maxSize feed both hashCode and equals, so equal options hash alike.
            return this.label.hashCode() * 31 + this.maxSize;
        }

        @Override
        public String toString() {
            return "ResolutionOption(label=" + this.label + ", maxSize=" + this.maxSize + ")";
        }
    }
}
