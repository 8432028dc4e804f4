/*
 * Lists the overall states a customer account can be in, and Gson reads each one from the
 * lowercase JSON value in its annotation.
 */
package com.sylemex.shadow.core.api.service.customer.legacy.models

import com.google.gson.annotations.SerializedName

enum class CustomerStatus {
    @SerializedName("pending_payment") PENDING_PAYMENT,
    @SerializedName("active") ACTIVE,
    @SerializedName("terminated") TERMINATED,
    @SerializedName("miner") MINER,
    @SerializedName("trial") TRIAL
}
