/*
 * Static hooks used by the coroutine frames: BaseContinuation.resumeWith calls
 * probeCoroutineCreated once for each frame it resumes, and intercepted hands back the same
 * continuation, so no dispatcher wrapping happens here.
 */
package app.coroutines;

import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.Continuation;


public abstract class CoroutineFramesKt {
    /**
     * Returns its argument unchanged. The two probes do nothing beyond the Intrinsics.checkNotNullParameter call.
     */
    public static final Continuation intercepted(Continuation continuation) {
        Intrinsics.checkNotNullParameter(continuation, "completion");
        return continuation;
    }

    public static final void probeCoroutineCreated(Continuation continuation) {
        Intrinsics.checkNotNullParameter(continuation, "frame");
    }

    public static final void probeCoroutineResumed(Continuation continuation) {
        Intrinsics.checkNotNullParameter(continuation, "frame");
    }
}
