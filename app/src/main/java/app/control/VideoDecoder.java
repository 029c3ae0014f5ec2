/*
 * Wraps an AVC MediaCodec decoder that renders into the Surface it was given. configure must run
 * before decode can do anything, and it rebuilds the codec only when the requested size changes or
 * no codec exists. decode queues one packet and then drains every ready output buffer to the
 * surface, and it records the output size whenever the format changes. getFrameSize reports that
 * output size and falls back to the requested size. close releases both the codec and the surface.
 */
package app.control;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.Closeable;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;




public final class VideoDecoder implements Closeable {
    public static final Companion Companion = new Companion(null);
    /**
     * A single BufferInfo is reused by every dequeueOutputBuffer call in decode.
     */
    public final MediaCodec.BufferInfo bufferInfo;
    /**
     * Null until configure succeeds and again after releaseCodec. decode does nothing while it is
     * null.
     */
    public MediaCodec codec;
    /**
     * The output dimensions stay 0 until decode sees a format change, and only decode writes them.
     */
    public int outputHeight;
    public int outputWidth;
    public final String preferredDecoderName;
    public int requestedHeight;
    public int requestedWidth;
    public final Surface surface;

    public VideoDecoder(Surface surface, String str) {
        Intrinsics.checkNotNullParameter(surface, "surface");
        Intrinsics.checkNotNullParameter(str, "preferredDecoderName");
        this.surface = surface;
        this.preferredDecoderName = str;
        this.bufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * Failures from stop and release are swallowed separately, so release is still tried after a
     * failed stop. The field is set to null whatever happens.
     */
    public final void releaseCodec() {
        MediaCodec mediaCodec = this.codec;
        if (mediaCodec != null) {
            try {
                mediaCodec.stop();
            } catch (Exception unused) {
            }
            try {
                mediaCodec.release();
            } catch (Exception unused2) {
            }
        }
        this.codec = null;
    }

    public final void configure(int i, int i2) throws IOException {
        // A repeat call with the same size and a live codec does nothing, so configure(1280, 720)
        // twice builds only one codec.
        if (this.requestedWidth != i || this.requestedHeight != i2 || this.codec == null) {
            releaseCodec();
            // The new size is stored before creation. If creation then fails, codec stays null and
            // a retry with the same size still rebuilds.
            this.requestedWidth = i;
            this.requestedHeight = i2;
            MediaFormat createVideoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, i, i2);
            Intrinsics.checkNotNullExpressionValue(createVideoFormat, "createVideoFormat(...)");
            MediaCodec createCodec = createCodec(createVideoFormat);
            try {
                createCodec.configure(createVideoFormat, this.surface, null, 0);
                createCodec.start();
            } catch (RuntimeException e) {
                createCodec.release();
                throw e;
            }
            this.codec = createCodec;
        }
    }

    /**
     * A blank name after trimming takes the default AVC decoder. Otherwise a failed lookup by name
     * falls back to the default, as does a failed probe. The probe instance is released on both
     * paths, and the caller gets an unconfigured codec.
     */
    public final MediaCodec createCodec(MediaFormat mediaFormat) throws IOException {
        // Surrounding whitespace is removed, so " name " is looked up as "name".
        String obj = StringsKt.trim(this.preferredDecoderName).toString();
        if (StringsKt.isBlank(obj)) {
            MediaCodec createDecoderByType = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            Intrinsics.checkNotNullExpressionValue(createDecoderByType, "createDecoderByType(...)");
            return createDecoderByType;
        }
        MediaCodec mediaCodec;
        try {
            mediaCodec = MediaCodec.createByCodecName(obj);
        } catch (Throwable th) {
            mediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        }
        // Probe the codec with the format, then hand out a fresh instance by name.
        MediaCodec mediaCodec2;
        try {
            mediaCodec.configure(mediaFormat, this.surface, null, 0);
            mediaCodec.release();
            mediaCodec2 = MediaCodec.createByCodecName(obj);
        } catch (Throwable th2) {
            try {
                mediaCodec.release();
            } catch (Throwable th3) {
            }
            mediaCodec2 = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        }
        Intrinsics.checkNotNullExpressionValue(mediaCodec2, "let(...)");
        return mediaCodec2;
    }

    /**
     * The Surface passed to the constructor is released here too, so it cannot be reused after
     * close.
     */
    @Override
    public void close() {
        releaseCodec();
        this.surface.release();
    }

    /**
     * Each dimension prefers the output value when it is positive and otherwise takes the
     * requested value. For example, output 0x0 with a request of 1920x1080 gives (1920, 1080).
     * Before any configure both are 0, and null is returned.
     */
    public final kotlin.Pair getFrameSize() {
        Integer num = null;
        Integer valueOf = this.outputWidth > 0 ? Integer.valueOf(this.outputWidth) : null;
        if (valueOf == null) {
            valueOf = Integer.valueOf(this.requestedWidth);
        }
        int intValue = valueOf.intValue();
        if (this.outputHeight > 0) {
            num = Integer.valueOf(this.outputHeight);
        }
        if (num == null) {
            num = Integer.valueOf(this.requestedHeight);
        }
        int intValue2 = num.intValue();
        if (intValue > 0 && intValue2 > 0) {
            return kotlin.TuplesKt.to(intValue, intValue2);
        }
        return null;
    }

    public final void decode(byte[] bArr, long j, boolean z) {
        Intrinsics.checkNotNullParameter(bArr, "packet");
        MediaCodec mediaCodec = this.codec;
        if (mediaCodec != null) {
            // Waits up to 10000 microseconds for an input slot. If none frees up, the packet is
            // dropped but output is still drained below.
            int dequeueInputBuffer = mediaCodec.dequeueInputBuffer(10000L);
            if (dequeueInputBuffer >= 0) {
                ByteBuffer inputBuffer = mediaCodec.getInputBuffer(dequeueInputBuffer);
                if (inputBuffer != null) {
                    ((Buffer) inputBuffer).clear();
                }
                if (inputBuffer != null) {
                    inputBuffer.put(bArr);
                }
                int i = 0;
                // When z is true the queued buffer carries flag value 2, and otherwise its flags
                // are 0.
                if (z) {
                    i = 2;
                }
                // Negative timestamps are clamped, so -5 is queued as 0.
                mediaCodec.queueInputBuffer(dequeueInputBuffer, 0, bArr.length, RangesKt.coerceAtLeast(j, 0L), i);
            }
            while (true) {
                // A zero timeout drains without blocking. The loop stops at the first index that
                // is neither a buffer nor -2.
                int dequeueOutputBuffer = mediaCodec.dequeueOutputBuffer(this.bufferInfo, 0L);
                if (dequeueOutputBuffer >= 0) {
                    // Buffers with size 0 are returned without rendering.
                    mediaCodec.releaseOutputBuffer(dequeueOutputBuffer, this.bufferInfo.size > 0);
                } else if (dequeueOutputBuffer == -2) {
                    MediaFormat outputFormat = mediaCodec.getOutputFormat();
                    Intrinsics.checkNotNullExpressionValue(outputFormat, "getOutputFormat(...)");
                    // These values replace the output size that getFrameSize reports.
                    this.outputWidth = outputFormat.getInteger("width");
                    this.outputHeight = outputFormat.getInteger("height");
                } else {
                    return;
                }
            }
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
