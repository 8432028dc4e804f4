package com.sylemex.shadow.core.api.service.customer.cbp.models

import u5.c_2

/**
 * Expiry month and year are plain integers; no range is checked here.
 */
data class Card(
    val brand: String,
    @c_2("expiry_month")
    val expiryMonth: Int,
    @c_2("expiry_year")
    val expiryYear: Int
)
