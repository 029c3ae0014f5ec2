package app.coroutines;

import java.io.Serializable;

import app.coroutine.e_2;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Intrinsics;



/**
 * A frame that runs invokeSuspend and passes its result up the completion chain.
 */
public abstract class BaseContinuation implements e_2, Serializable {
    public final e_2 completion;

    public BaseContinuation(e_2 continuation) {
        this.completion = continuation;
    }

    /**
     * Subclasses must override this to be started through create, because the default always
     * throws.
     */
    public e_2 create(Object obj, e_2 continuation) {
        Intrinsics.checkNotNullParameter(continuation, "completion");
        throw new UnsupportedOperationException("create(Any?;Continuation) has not been overridden");
    }

    public final e_2 getCompletion() {
        return this.completion;
    }

    public StackTraceElement getStackTraceElement() {
        return DebugMetadataKt.getStackTraceElement(this);
    }

    public abstract Object invokeSuspend(Object obj);

    public void releaseIntercepted() {
    }

    // Resumes the chain of completions in a loop instead of recursing.
    @Override
    public final void d(Object obj) {
        e_2 continuation = this;
        Object obj2 = obj;
        do {
            CoroutineFramesKt.probeCoroutineCreated(continuation);
            BaseContinuation baseContinuation = (BaseContinuation) continuation;
            continuation = baseContinuation.completion;
            Intrinsics.checkNotNull(continuation);
            try {
                Object invokeSuspend = baseContinuation.invokeSuspend(obj2);
                // When invokeSuspend returns the IntrinsicsKt.getCOROUTINE_SUSPENDED() value, this returns at once and leaves
                // the completion and intercepted state untouched.
                if (invokeSuspend == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return;
                }
                obj2 = invokeSuspend;
            } catch (Throwable th) {
                // A thrown exception becomes the result passed to the completion instead of
                // escaping from d.
                obj2 = (kotlin.ResultKt.createFailure(th));
            }
            baseContinuation.releaseIntercepted();
        } while (continuation instanceof BaseContinuation);
        // The first completion that is not a BaseContinuation is resumed directly, which ends the
        // loop.
        continuation.d(obj2);
    }

    @Override
    public String toString() {
        StringBuilder append = new StringBuilder().append("Continuation at ");
        Object stackTraceElement = getStackTraceElement();
        if (stackTraceElement == null) {
            stackTraceElement = getClass().getName();
        }
        return append.append(stackTraceElement).toString();
    }
}
