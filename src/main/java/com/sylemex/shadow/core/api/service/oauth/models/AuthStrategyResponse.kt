package com.sylemex.shadow.core.api.service.oauth.models

import com.google.gson.annotations.SerializedName

/**
 * This data class represents the answer telling which auth strategy must be used.
 *
 */
data class AuthStrategyResponse(
    @SerializedName("legacy_auth")
    val legacyAuth: Boolean,
)
