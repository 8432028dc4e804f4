/*
 * Describes a payment method whose card may be null; Gson maps is_primary to isPrimary.
 */
package com.sylemex.shadow.core.api.service.customer.cbp.models

import com.google.gson.annotations.SerializedName

data class PaymentMethod(
    val id: String,
    val status: String,
    val type: String,
    val card: Card?,
    @SerializedName("is_primary")
    val isPrimary: Boolean
)
