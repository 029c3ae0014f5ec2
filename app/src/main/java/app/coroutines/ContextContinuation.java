package app.coroutines;


import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.jvm.internal.CompletedContinuation;
import kotlin.coroutines.Continuation;


public abstract class ContextContinuation extends BaseContinuation {
    public final CoroutineContext context;
    /**
     * Transient, so it is not serialized.
     */
    public transient Continuation intercepted;

    public ContextContinuation(Continuation continuation, CoroutineContext coroutineContext) {
        super(continuation);
        this.context = coroutineContext;
    }

    @Override
    public CoroutineContext getContext() {
        CoroutineContext coroutineContext = this.context;
        Intrinsics.checkNotNull(coroutineContext);
        return coroutineContext;
    }

    /**
     * A set interception is handed back to the ContinuationInterceptor.Key element of the context. The field is then
     * set to CompletedContinuation.INSTANCE, so the same one is never handed back twice.
     */
    @Override
    public void releaseIntercepted() {
        Continuation continuation = this.intercepted;
        if (!(continuation == null || continuation == this)) {
            CoroutineContext.Element element = getContext().get(ContinuationInterceptor.Key);
            Intrinsics.checkNotNull(element);
            ((ContinuationInterceptor) element).releaseInterceptedContinuation(continuation);
        }
        this.intercepted = CompletedContinuation.INSTANCE;
    }
}
