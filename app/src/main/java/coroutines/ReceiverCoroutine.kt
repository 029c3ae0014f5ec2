package coroutines

import app.coroutines.RestrictedContinuation
import results.throwOnFailure
import kotlin.coroutines.Continuation

/**
 * Invokes the block with its receiver on the first resume and hands back the result on the second.
 */
class ReceiverCoroutine<R>(
    CC: Continuation<*>,
    private val block: suspend R.() -> Any?,
    private val receiver: R
) :
    RestrictedContinuation(CC as Continuation<Any?>) {
    /**
     * 0 means not started, 1 means the block is running, 2 means finished.
     */
    var state = 0
    override fun invokeSuspend(`$result`: Any?): Any? {
        when (state) {
            0 -> {
                state = 1
                // A failure delivered before start is rethrown, so the block never runs.
                throwOnFailure(`$result`)
                // The block gets this as its continuation; if it suspends, its result comes back
                // here in state 1.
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
