package app.queue

import events.QueueEvent

/**
 * Pairs a message type with an event; the event may be null.
 */
data class WriteQueueMessage(
    val type: WriteQueueMessageType,
    val event: QueueEvent?
)
