/*
 * A Gson-mapped record of one layout asset, keyed by id and carrying type and data strings.
 */
package com.sylemex.shadow.gamepad.layout.model

import com.google.gson.annotations.SerializedName

data class LayoutAsset(
    @SerializedName("id") val id: String,
    @SerializedName("type") val type: String,
    @SerializedName("data") val data: String
)
