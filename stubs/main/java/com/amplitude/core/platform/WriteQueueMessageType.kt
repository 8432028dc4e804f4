/*
 * Stand-in for the Amplitude SDK's kind of event-queue message (see com.amplitude.core.Amplitude):
 * the type app/queue/WriteQueueMessage names; no caller uses its values yet.
 */
package com.amplitude.core.platform

enum class WriteQueueMessageType
