/*
 * Callback interface that exposes a coroutine context and receives one untyped resume result.
 */
package app.coroutine;
import kotlin.coroutines.CoroutineContext;


public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
