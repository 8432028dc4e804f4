package com.sylemex.shadow.core.api.service.analytics.models

import java.io.Serializable

import org.joda.time.DateTime

/**
 * Holds the required data to capture Session Feedback
 *
 * - [time]: time associated with the pending feedback
 * - [streamingSessionId]: id of the associated streaming session
 */
data class PendingSessionFeedback(
    val time: DateTime,
    val streamingSessionId: String
) : Serializable
