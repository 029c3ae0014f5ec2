/*
 * Runs a receiver suspend block under a given coroutine context as a small state machine. The
 * first resume starts the block, and the next resume returns the value it delivers. After that the
 * state is 2, and any further resume throws.
 */
package coroutines

import app.coroutines.ContextContinuation
import results.throwOnFailure
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Same as [ReceiverCoroutine], but bound to a non-empty coroutine context.
 */
class InterceptedCoroutine<R>(
    CC: Continuation<*>,
    context: CoroutineContext,
    private val block: suspend R.() -> Any?,
    private val receiver: R
) :
    ContextContinuation(CC as Continuation<Any?>, context) {
    var state = 0
    override fun invokeSuspend(`$result`: Any?): Any? {
        when (state) {
            0 -> {
                state = 1
                throwOnFailure(`$result`)
                // Passes this object as the continuation, so a suspended block resumes here in
                // state 1.
                return (block as Function2<R, Continuation<Any?>, Any?>).invoke(this.receiver, this)
            }

            1 -> {
                state = 2
                throwOnFailure(`$result`)
                return `$result`
            }


            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
