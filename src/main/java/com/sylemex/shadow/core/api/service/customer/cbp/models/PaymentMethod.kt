package com.sylemex.shadow.core.api.service.customer.cbp.models

import u5.c_2

/**
 * A null card means no card details came with this payment method.
 */
data class PaymentMethod(
    val id: String,
    val status: String,
    val type: String,
    val card: Card?,
    @c_2("is_primary")
    val isPrimary: Boolean
)
