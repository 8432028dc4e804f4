/*
 * Implements an unbounded channel on top of ChannelBase. Its buffer flags report it as always
 * empty and never full, so offerInternal first tries to hand an element straight to a receiver and
 * otherwise enqueues it as a buffered send. On close, closeUndelivered handles whatever sends
 * remain queued: it passes buffered elements to the undelivered-element handler and resumes other
 * senders with the Closed token.
 */
package channels

import kotlinx.coroutines.internal.UndeliveredElementException
import kotlinx.coroutines.internal.callUndeliveredElementCatchingException

/**
 * Channel that never holds elements in a buffer and is never full: an element that cannot be handed
 * to a waiting receiver is enqueued as a buffered send instead.
 */
internal open class LinkedListChannel<E>(onUndeliveredElement: ((E) -> Unit)?) : ChannelBase<E>(onUndeliveredElement) {
    /**
     * These four constant flags tell the base class that there is no buffer to read from or fill,
     * so a send never waits for room.
     */
    protected final override val isBufferAlwaysEmpty: Boolean get() = true
    protected final override val isBufferEmpty: Boolean get() = true
    protected final override val isBufferAlwaysFull: Boolean get() = false
    protected final override val isBufferFull: Boolean get() = false

    @Suppress("UNCHECKED_CAST")
    override fun closeUndelivered(element: Any?, closed: Closed<*>) {
        // Handler failures are chained through this variable and thrown only after every remaining
        // send has been processed, so one failing element does not stop the others.
        var undeliveredElementException: UndeliveredElementException? = null
        when (element) {
            null -> {}
            is ArrayList<*> ->
                for (i in element.size - 1 downTo 0) {
                    val send = element[i] as Send
                    if (send is SendChannelBase.SendBuffered<*>) {
                        // buffered elements are handed to the undelivered-element handler
                        undeliveredElementException = onUndeliveredElement?.callUndeliveredElementCatchingException(
                            send.element as E,
                            undeliveredElementException
                        )
                    } else {
                        send.resumeSendClosed(closed)
                    }
                }
            else -> {
                val send = element as Send
                if (send is SendChannelBase.SendBuffered<*>) {
                    undeliveredElementException = onUndeliveredElement?.callUndeliveredElementCatchingException(
                        send.element as E,
                        null
                    )
                } else {
                    send.resumeSendClosed(closed)
                }
            }
        }
        undeliveredElementException?.let { throw it }
    }

    override fun offerInternal(element: E): Any {
        // Loops because pollOrEnqueueSender can return something other than null or Closed, and in
        // that case the whole offer starts over.
        while (true) {
            val result = super.offerInternal(element)
            when {
                result === OFFER_SUCCESS -> return OFFER_SUCCESS
                result === OFFER_FAILED -> {
                    // No receiver took the element -- try to buffer it
                    when (val sendResult = pollOrEnqueueSender(element)) {
                        null -> return OFFER_SUCCESS
                        is Closed<*> -> return sendResult
                        else -> {} // try to offer again
                    }
                }
                result is Closed<*> -> return result
                else -> error("Invalid offerInternal result $result")
            }
        }
    }
}
