/*
 * Immutable bundle of remote-screen options: three integer selections for bitrate, resolution and
 * frame rate, plus audio and screen-off flags. Changed values always mean a fresh instance, built
 * directly, through copy, or through two mask-based entry points that let a caller pass only some
 * arguments. copyDefault keeps the current field for each set bit, while the masked constructor
 * substitutes a fixed default instead.
 */
package adb.parse;

import kotlin.jvm.internal.DefaultConstructorMarker;


public final class RemoteScreenSettings {
    /**
     * The three selection values are stored exactly as given, with no range check.
     */
    public final int bitrateSelection;
    public final int resolutionSelection;
    public final int frameRateSelection;
    public final boolean audioEnabled;
    public final boolean screenOffEnabled;

    public RemoteScreenSettings(int bitrateSelection, int resolutionSelection, int frameRateSelection, boolean audioEnabled, boolean screenOffEnabled) {
        this.bitrateSelection = bitrateSelection;
        this.resolutionSelection = resolutionSelection;
        this.frameRateSelection = frameRateSelection;
        this.audioEnabled = audioEnabled;
        this.screenOffEnabled = screenOffEnabled;
    }

    /**
     * Bit 1 stands for bitrate, 2 for resolution, 4 for frame rate, 8 for audio and 0x10 for
     * screen off. A set bit ignores the matching argument and keeps the value from settings, so
     * mask 0x1E with bitrateSelection 3 changes only the bitrate. The last parameter is never
     * read, and a null settings throws on the first field access.
     */
    public static RemoteScreenSettings copyDefault(RemoteScreenSettings settings, int bitrateSelection, int resolutionSelection, int frameRateSelection, boolean audioEnabled, boolean screenOffEnabled, int mask, Object unused) {
        return settings.copy((mask & 1) != 0 ? settings.bitrateSelection : bitrateSelection,
                (mask & 2) != 0 ? settings.resolutionSelection : resolutionSelection,
                (mask & 4) != 0 ? settings.frameRateSelection : frameRateSelection,
                (mask & 8) != 0 ? settings.audioEnabled : audioEnabled,
                (mask & 0x10) != 0 ? settings.screenOffEnabled : screenOffEnabled);
    }

    /**
     * Always returns a new instance, even when every value equals the current one.
     */
    public final RemoteScreenSettings copy(int bitrateSelection, int resolutionSelection, int frameRateSelection, boolean audioEnabled, boolean screenOffEnabled) {
        return new RemoteScreenSettings(bitrateSelection, resolutionSelection, frameRateSelection, audioEnabled, screenOffEnabled);
    }

    public final boolean isAudioEnabled() {
        return this.audioEnabled;
    }

    public final int getBitrateSelection() {
        return this.bitrateSelection;
    }

    public final int getFrameRateSelection() {
        return this.frameRateSelection;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RemoteScreenSettings)) {
            return false;
        }
        RemoteScreenSettings settings = (RemoteScreenSettings) other;
        if (this.bitrateSelection != settings.bitrateSelection) {
            return false;
        }
        if (this.resolutionSelection != settings.resolutionSelection) {
            return false;
        }
        if (this.frameRateSelection != settings.frameRateSelection) {
            return false;
        }
        if (this.audioEnabled != settings.audioEnabled) {
            return false;
        }
        return this.screenOffEnabled == settings.screenOffEnabled;
    }

    public final int getResolutionSelection() {
        return this.resolutionSelection;
    }

    public final boolean isScreenOffEnabled() {
        return this.screenOffEnabled;
    }

    @Override
    public int hashCode() {
        // Boolean.hashCode yields 1231 for true and 1237 for false, so the flags shift the hash
        // just as the integer fields do.
        return (((this.bitrateSelection * 31 + this.resolutionSelection) * 31 + this.frameRateSelection) * 31 + Boolean.hashCode(this.audioEnabled)) * 31 + Boolean.hashCode(this.screenOffEnabled);
    }

    @Override
    public String toString() {
        return "RemoteScreenSettings(bitrateSelection=" + this.bitrateSelection + ", resolutionSelection=" + this.resolutionSelection + ", frameRateSelection=" + this.frameRateSelection + ", audioEnabled=" + this.audioEnabled + ", screenOffEnabled=" + this.screenOffEnabled + ")";
    }

    // Bits of the mask select the defaults: bitrate 1, everything else 0 or false
    public RemoteScreenSettings(int bitrateSelection, int resolutionSelection, int frameRateSelection, boolean audioEnabled, boolean screenOffEnabled, int mask, DefaultConstructorMarker marker) {
        // Unlike copyDefault, a set bit here picks a fixed value rather than an existing one. Mask
        // 0x1F yields (1, 0, 0, false, false) whatever is passed, and mask 0 takes every argument
        // as given.
        this((mask & 1) != 0 ? 1 : bitrateSelection, (mask & 2) != 0 ? 0 : resolutionSelection, (mask & 4) != 0 ? 0 : frameRateSelection,
                (mask & 8) != 0 ? false : audioEnabled, (mask & 0x10) != 0 ? false : screenOffEnabled);
    }
}
