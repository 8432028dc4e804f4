package com.sylemex.shadow.core.models

/**
 * Queue time estimation response. @property wait: estimated time to wait in the queue
 */
data class QueueTimeResponse(val wait: Int)
