/*
 * Lists the lifecycle states of one subscription, including its pending and trial phases, and Gson
 * reads each one from the snake_case JSON string in its annotation.
 */
package com.sylemex.shadow.core.api.service.customer.legacy.models

import com.google.gson.annotations.SerializedName

enum class CustomerSubscriptionStatus {
    @SerializedName("pending_payment") PENDING_PAYMENT,
    @SerializedName("active") ACTIVE,
    @SerializedName("pending_termination") PENDING_TERMINATION,
    @SerializedName("terminated") TERMINATED,
    @SerializedName("pending_rescission") PENDING_RESCISSION,
    @SerializedName("trialing") TRIALING
}
