package app.coroutines;

import app.coroutine.e_2;
import kotlin.jvm.internal.Intrinsics;


public abstract class CoroutineFramesKt {
    /**
     * Returns its argument unchanged. The two probes do nothing beyond the Intrinsics.checkNotNullParameter call.
     */
    public static final e_2 intercepted(e_2 continuation) {
        Intrinsics.checkNotNullParameter(continuation, "completion");
        return continuation;
    }

    public static final void probeCoroutineCreated(e_2 continuation) {
        Intrinsics.checkNotNullParameter(continuation, "frame");
    }

    public static final void probeCoroutineResumed(e_2 continuation) {
        Intrinsics.checkNotNullParameter(continuation, "frame");
    }
}
