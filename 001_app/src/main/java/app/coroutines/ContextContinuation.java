package app.coroutines;

import app.coroutine.e_2;
import app.coroutine.f_2;
import app.coroutine.h_2;

import app.coroutines.b_2;
import kotlin.jvm.internal.Intrinsics;


public abstract class ContextContinuation extends BaseContinuation {
    public final h_2 context;
    /**
     * Transient, so it is not serialized.
     */
    public transient e_2 intercepted;

    public ContextContinuation(e_2 continuation, h_2 coroutineContext) {
        super(continuation);
        this.context = coroutineContext;
    }

    @Override
    public h_2 c() {
        h_2 coroutineContext = this.context;
        Intrinsics.checkNotNull(coroutineContext);
        return coroutineContext;
    }

    /**
     * A set interception is handed back to the f_2.a_5 element of the context. The field is then
     * set to b_2.d, so the same one is never handed back twice.
     */
    @Override
    public void releaseIntercepted() {
        e_2 continuation = this.intercepted;
        if (!(continuation == null || continuation == this)) {
            h_2.b_2 element = c().get(f_2.a_5);
            Intrinsics.checkNotNull(element);
            ((f_2) element).a(continuation);
        }
        this.intercepted = b_2.d;
    }
}
