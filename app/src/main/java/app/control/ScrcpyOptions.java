/*
 * Immutable value object holding seven settings, with getters, a copy method, and equals, hashCode
 * and toString over all seven fields. The two mask-taking members implement default arguments.
 * Each mask bit marks one parameter in declaration order, from bit 1 for maxSize to bit 64 for
 * videoDecoderName, and a set bit replaces the passed value. copyDefault takes replacements from
 * an existing instance, while the masked constructor uses fixed defaults.
 */
package app.control;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ScrcpyOptions {
    public final boolean audioEnabled;
    public final int bitRate;
    public final String crop;
    public final int maxFps;
    public final int maxSize;
    public final boolean rawStream;
    public final String videoDecoderName;

    public ScrcpyOptions(int maxSize, int bitRate, int maxFps, String crop, boolean rawStream, boolean audioEnabled, String videoDecoderName) {
        // Null crop or decoder name is rejected here, so equals, hashCode and toString can use
        // them without checks.
        Intrinsics.checkNotNullParameter(crop, "crop");
        Intrinsics.checkNotNullParameter(videoDecoderName, "videoDecoderName");
        this.maxSize = maxSize;
        this.bitRate = bitRate;
        this.maxFps = maxFps;
        this.crop = crop;
        this.rawStream = rawStream;
        this.audioEnabled = audioEnabled;
        this.videoDecoderName = videoDecoderName;
    }

    public final int getMaxSize() {
        return this.maxSize;
    }

    public final int getBitRate() {
        return this.bitRate;
    }

    public final int getMaxFps() {
        return this.maxFps;
    }

    public final String getCrop() {
        return this.crop;
    }

    public final boolean isRawStream() {
        return this.rawStream;
    }

    public final boolean isAudioEnabled() {
        return this.audioEnabled;
    }

    public final String getVideoDecoderName() {
        return this.videoDecoderName;
    }

    public final ScrcpyOptions copy(int maxSize, int bitRate, int maxFps, String crop, boolean rawStream, boolean audioEnabled, String videoDecoderName) {
        Intrinsics.checkNotNullParameter(crop, "crop");
        Intrinsics.checkNotNullParameter(videoDecoderName, "videoDecoderName");
        // Always builds a new instance. The receiver's fields are not consulted, so every argument
        // must be supplied.
        return new ScrcpyOptions(maxSize, bitRate, maxFps, crop, rawStream, audioEnabled, videoDecoderName);
    }

    /**
     * Example: with mask 6, bitRate and maxFps come from copy, and the other five arguments are
     * used as passed; mask 0 uses all arguments. The last parameter is ignored.
     */
    public static ScrcpyOptions copyDefault(ScrcpyOptions copy, int maxSize, int bitRate, int maxFps, String crop, boolean rawStream, boolean audioEnabled, String videoDecoderName, int mask, Object ignored) {
        if ((mask & 1) != 0) {
            maxSize = copy.maxSize;
        }
        if ((mask & 2) != 0) {
            bitRate = copy.bitRate;
        }
        if ((mask & 4) != 0) {
            maxFps = copy.maxFps;
        }
        if ((mask & 8) != 0) {
            crop = copy.crop;
        }
        if ((mask & 16) != 0) {
            rawStream = copy.rawStream;
        }
        if ((mask & 32) != 0) {
            audioEnabled = copy.audioEnabled;
        }
        if ((mask & 64) != 0) {
            videoDecoderName = copy.videoDecoderName;
        }
        // Delegates to the instance copy, which runs the constructor's null checks again.
        return copy.copy(maxSize, bitRate, maxFps, crop, rawStream, audioEnabled, videoDecoderName);
    }

    @Override
    public String toString() {
        return "ScrcpyOptions(maxSize=" + this.maxSize + ", bitRate=" + this.bitRate + ", maxFps=" + this.maxFps + ", crop=" + this.crop + ", rawStream=" + this.rawStream + ", audioEnabled=" + this.audioEnabled + ", videoDecoderName=" + this.videoDecoderName + ")";
    }

    @Override
    public int hashCode() {
        // Combines the fields in constructor order with the usual 31 multiplier. It uses exactly
        // the fields that equals compares, so equal options always hash alike.
        return (((((((((((Integer.hashCode(this.maxSize) * 31) + Integer.hashCode(this.bitRate)) * 31) + Integer.hashCode(this.maxFps)) * 31) + this.crop.hashCode()) * 31) + Boolean.hashCode(this.rawStream)) * 31) + Boolean.hashCode(this.audioEnabled)) * 31) + this.videoDecoderName.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ScrcpyOptions)) {
            return false;
        }
        ScrcpyOptions scrcpyOptions = (ScrcpyOptions) other;
        // Fields are compared in constructor order, returning false at the first difference.
        // Strings use null-tolerant equality.
        if (this.maxSize != scrcpyOptions.maxSize) {
            return false;
        }
        if (this.bitRate != scrcpyOptions.bitRate) {
            return false;
        }
        if (this.maxFps != scrcpyOptions.maxFps) {
            return false;
        }
        if (!Intrinsics.areEqual(this.crop, scrcpyOptions.crop)) {
            return false;
        }
        if (this.rawStream != scrcpyOptions.rawStream) {
            return false;
        }
        if (this.audioEnabled != scrcpyOptions.audioEnabled) {
            return false;
        }
        return Intrinsics.areEqual(this.videoDecoderName, scrcpyOptions.videoDecoderName);
    }

    // Fills in the defaults for the arguments flagged in mask.
    public ScrcpyOptions(int maxSize, int bitRate, int maxFps, String crop, boolean rawStream, boolean audioEnabled, String videoDecoderName, int mask, DefaultConstructorMarker marker) {
        // With mask 127 every default applies: maxSize 1280, bitRate 4000000, maxFps 0, both flags
        // false, and the empty default for crop and decoder name. Mask 2 changes only bitRate to
        // 4000000.
        this((mask & 1) != 0 ? 1280 : maxSize,
                (mask & 2) != 0 ? 4000000 : bitRate,
                (mask & 4) != 0 ? 0 : maxFps,
                (mask & 8) != 0 ? "" : crop,
                (mask & 16) != 0 ? false : rawStream,
                (mask & 32) != 0 ? false : audioEnabled,
                (mask & 64) != 0 ? "" : videoDecoderName);
    }
}
