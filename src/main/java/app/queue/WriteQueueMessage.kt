/*
 * Pairs a write-queue message type with an optional event payload.
 */
package app.queue

import com.amplitude.core.events.BaseEvent
import com.amplitude.core.platform.WriteQueueMessageType

data class WriteQueueMessage(
    val type: WriteQueueMessageType,
    val event: BaseEvent?
)
