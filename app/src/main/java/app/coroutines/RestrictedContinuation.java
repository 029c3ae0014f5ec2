/*
 * Base for continuation frames whose context is always the empty context: the constructor rejects
 * a completion with any other context by throwing IllegalArgumentException, and getContext returns
 * EmptyCoroutineContext.INSTANCE no matter what the completion holds. RestrictedLambda builds on
 * it.
 */
package app.coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.Continuation;


public abstract class RestrictedContinuation extends BaseContinuation {
    public RestrictedContinuation(Continuation continuation) {
        super(continuation);
        // A null completion is allowed. Otherwise its context must be kotlin.coroutines.EmptyCoroutineContext.INSTANCE itself, compared by
        // identity.
        if (continuation != null) {
            if (continuation.getContext() != kotlin.coroutines.EmptyCoroutineContext.INSTANCE) {
                throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext");
            }
        }
    }

    /**
     * With no interceptor in the context, releaseIntercepted stays the empty method inherited from
     * BaseContinuation.
     */
    @Override
    public CoroutineContext getContext() {
        return kotlin.coroutines.EmptyCoroutineContext.INSTANCE;
    }
}
