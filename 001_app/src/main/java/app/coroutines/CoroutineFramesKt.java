package app.coroutines;

import app.coroutine.e_2;

import n5.k_2;

public abstract class CoroutineFramesKt {
    /**
     * Returns its argument unchanged. The two probes do nothing beyond the k_2.e call.
     */
    public static final e_2 intercepted(e_2 continuation) {
        k_2.e(continuation, "completion");
        return continuation;
    }

    public static final void probeCoroutineCreated(e_2 continuation) {
        k_2.e(continuation, "frame");
    }

    public static final void probeCoroutineResumed(e_2 continuation) {
        k_2.e(continuation, "frame");
    }
}
