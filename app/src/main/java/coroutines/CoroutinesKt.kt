package coroutines

import app.coroutines.BaseContinuation
import continuation.probeCoroutineCreated
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Creates a coroutine for this suspending block without intercepting it; the block runs on the first resume.
 */
fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    // Every path below reports to the probed completion, not the one passed in.
    val probeCompletion = probeCoroutineCreated(completion)
    // Blocks that are already a BaseContinuation take this path; other blocks are wrapped.
    return if (this is BaseContinuation)
        create2(receiver, probeCompletion)
    else {
        val context = probeCompletion.context
        // Identity check: only the shared empty context uses the context-free wrapper.
        if (context === EmptyCoroutineContext)
            ReceiverCoroutine(probeCompletion, this, receiver)
        else
            InterceptedCoroutine(probeCompletion, context, this, receiver)
    }
}
