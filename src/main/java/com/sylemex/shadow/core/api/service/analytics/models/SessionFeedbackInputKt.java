package com.sylemex.shadow.core.api.service.analytics.models;

public final class SessionFeedbackInputKt {

    // Appends the value, separated by '|' from earlier content, when the condition holds.
    static final StringBuilder appendIf(StringBuilder builder,
            String value,
            boolean condition) {
        if (condition) {
            // The separator goes only between values: appending "a" then "b" to an empty builder
            // gives "a|b".
            if (builder.length() > 0) {
                builder.append('|');
            }

            builder.append(value);
        }

        return builder;
    }
}
