/*
 * Base for suspend-function state machines, each frame linked to the caller's frame through
 * completion. resumeWith calls invokeSuspend on this frame and passes its value or failure upward.
 * It repeats that for each completion that is also a BaseContinuation, and then resumes the first
 * one that is not. Subclasses supply invokeSuspend and may override create and releaseIntercepted.
 * toString reports the frame's location from its debug metadata.
 */
package app.coroutines;

import java.io.Serializable;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.Continuation;



public abstract class BaseContinuation implements Continuation, Serializable {
    /**
     * Must be non-null for any frame that is resumed, because resumeWith checks it before invoking
     * the frame.
     */
    public final Continuation completion;

    public BaseContinuation(Continuation continuation) {
        this.completion = continuation;
    }

    /**
     * Subclasses that can be instantiated from a completion override this, and the base version
     * always throws.
     */
    public Continuation create(Object obj, Continuation continuation) {
        Intrinsics.checkNotNullParameter(continuation, "completion");
        throw new UnsupportedOperationException("create(Any?;Continuation) has not been overridden");
    }

    public final Continuation getCompletion() {
        return this.completion;
    }

    public StackTraceElement getStackTraceElement() {
        return DebugMetadataKt.getStackTraceElement(this);
    }

    public abstract Object invokeSuspend(Object obj);

    /**
     * A no-op hook, run after each frame produces a value or failure but not when it suspends.
     */
    public void releaseIntercepted() {
    }

    // Resumes the chain of completions in a loop instead of recursing.
    @Override
    public final void resumeWith(Object obj) {
        Continuation continuation = this;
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
                obj2 = kotlin.ResultKt.createFailure(th);
            }
            baseContinuation.releaseIntercepted();
        } while (continuation instanceof BaseContinuation);
        // The first completion outside this hierarchy receives the final value or failure.
        continuation.resumeWith(obj2);
    }

    @Override
    public String toString() {
        StringBuilder append = new StringBuilder().append("Continuation at ");
        Object stackTraceElement = getStackTraceElement();
        // Falls back to the class name when no debug metadata yields an element.
        if (stackTraceElement == null) {
            stackTraceElement = getClass().getName();
        }
        return append.append(stackTraceElement).toString();
    }
}
