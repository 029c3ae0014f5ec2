/*
 * Plays raw PCM through a streaming AudioTrack. start() creates and starts the track only when
 * none exists, and write() pushes byte arrays into it. close() releases the track and clears the
 * field, so a later start() builds a fresh one. Writes made before start() or after close() find a
 * null track and return without doing anything.
 */
package app.control;

import android.media.AudioTrack;

import java.io.Closeable;
import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;



public final class AudioPlayer implements Closeable {
    public static final Companion companion = new Companion(null);
    public AudioTrack audioTrack;

    public final void start() {
        if (this.audioTrack != null) {
            return;
        }
        Integer minBuffer = Integer.valueOf(AudioTrack.getMinBufferSize(48000, 12, 2));
        // getMinBufferSize reports errors as non-positive values, which are dropped here.
        if (minBuffer.intValue() <= 0) {
            minBuffer = null;
        }
        // Example: a minimum of 15376 bytes is raised to 38400, a minimum of 76800 is kept, and a
        // dropped query falls back to 38400.
        int bufferBytes = minBuffer != null ? RangesKt.coerceAtLeast(minBuffer.intValue(), 38400) : 38400;
        // Passes the same rate, channel and format values as the size query, so the computed size
        // matches this track.
        AudioTrack track = new AudioTrack(3, 48000, 12, 2, bufferBytes, 1);
        track.play();
        this.audioTrack = track;
    }

    @Override
    public void close() {
        AudioTrack track = this.audioTrack;
        if (track != null) {
            // Each step runs on its own so a failure does not skip the remaining ones.
            try {
                track.pause();
            } catch (Throwable e) {
            }
            try {
                track.flush();
            } catch (Throwable e) {
            }
            try {
                track.stop();
            } catch (Throwable e) {
            }
            try {
                track.release();
            } catch (Throwable e) {
            }
        }
        this.audioTrack = null;
    }

    public final void write(byte[] pcm) throws IOException, InterruptedException {
        Intrinsics.checkNotNullParameter(pcm, "pcm");
        if (pcm.length == 0) {
            return;
        }
        AudioTrack track = this.audioTrack;
        if (track == null) {
            return;
        }
        int offset = 0;
        while (offset < pcm.length) {
            // Writes can be partial. With 10000 bytes, a first write of 8192 leaves 1808 for the
            // next pass.
            int written = track.write(pcm, offset, pcm.length - offset);
            if (written < 0) {
                throw new IOException(String.valueOf(written));
            }
            if (written == 0) {
                // Zero means there is no room yet. The short sleep avoids spinning, and an
                // interrupt here escapes as InterruptedException.
                Thread.sleep(4L);
            } else {
                offset += written;
            }
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
