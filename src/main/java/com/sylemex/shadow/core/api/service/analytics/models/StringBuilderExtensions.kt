package com.sylemex.shadow.core.api.service.analytics.models

/** The extension form of SessionFeedbackInputKt.appendIf that SessionFeedbackInput calls. */
internal fun StringBuilder.appendIf(value: String, condition: Boolean): StringBuilder =
    SessionFeedbackInputKt.appendIf(this, value, condition)
