package com.sylemex.shadow.gamepad.layout.model

import serialization.JsonKey

/**
 * As a data class, its equality and hashing cover id, type and data.
 */
data class LayoutAsset(
    @JsonKey("id") val id: String,
    @JsonKey("type") val type: String,
    @JsonKey("data") val data: String
)
