package app.coroutines;

import java.io.Serializable;

import app.coroutine.e_2;

import n5.k_2;

import x4.h_2;
import x4.i_2;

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
        k_2.e(continuation, "completion");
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
            k_2.b(continuation);
            try {
                Object invokeSuspend = baseContinuation.invokeSuspend(obj2);
                // When invokeSuspend returns the d5.c_2.b() value, this returns at once and leaves
                // the completion and intercepted state untouched.
                if (invokeSuspend == d5.c_2.b()) {
                    return;
                }
                obj2 = h_2.b(invokeSuspend);
            } catch (Throwable th) {
                // A thrown exception becomes the result passed to the completion instead of
                // escaping from d.
                obj2 = h_2.b(i_2.a(th));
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
