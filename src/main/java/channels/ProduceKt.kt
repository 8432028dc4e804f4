package channels

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until this [ProducerScope] is closed, then invokes [onClosed].
 * [onClosed] is also invoked when the wait ends with an exception.
 */
public suspend fun <E> ProducerScope<E>.awaitClose(onClosed: () -> Unit) {
    // The producer scope is the coroutine's own Job, so calling this from any other coroutine
    // fails with IllegalStateException.
    check(coroutineContext[Job] === this) { "awaitClose() can only be invoked from the producer context" }
    try {
        // Cancelling the wait throws here, and the finally block below still runs onClosed.
        suspendCancellableCoroutine<Unit> { cont ->
            invokeOnClose { cont.resume(Unit) }
        }
    } finally {
        onClosed()
    }
}

/** Creates a [Producer] that will run a given [block] in a coroutine. */
public fun <E> CoroutineScope.produce(
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = 0,
    onBufferOverflow: TriggerKey = TriggerKey.SUSPEND,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    onCompletion: ((throwable: Throwable?) -> Unit)? = null,
    block: suspend ProducerScope<E>.() -> Unit
): Producer<E> {
    val channel = ChannelFactory.create<E>(capacity, onBufferOverflow)
    val newContext = newCoroutineContext(context)
    val coroutine = ProducerCoroutine<E>(newContext, channel)
    // The handler is registered before start, so it is in place even if the block completes at
    // once.
    if (onCompletion != null) coroutine.invokeOnCompletion(onCompletion)
    // The coroutine is passed as the receiver, which makes it the ProducerScope that awaitClose
    // checks against.
    coroutine.start(start, coroutine, block)
    return coroutine
}
