/*
 * Holds a card's brand and expiry, with Gson mapping the snake_case expiry keys.
 */
package com.sylemex.shadow.core.api.service.customer.cbp.models

import com.google.gson.annotations.SerializedName

data class Card(
    val brand: String,
    @SerializedName("expiry_month")
    val expiryMonth: Int,
    @SerializedName("expiry_year")
    val expiryYear: Int
)
