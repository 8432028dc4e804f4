/*
 * Lists a subscription's payment states, and Gson reads each one from its lowercase JSON value.
 */
package com.sylemex.shadow.core.api.service.customer.legacy.models

import com.google.gson.annotations.SerializedName

enum class CustomerSubscriptionPaymentStatus {
    @SerializedName("paid") PAID,
    @SerializedName("unpaid") UNPAID,
    @SerializedName("past_due") PAST_DUE
}
