/*
 * Binds an id to a list of strings read from the key group.
 */
package com.sylemex.shadow.gamepad.layout.model

import com.google.gson.annotations.SerializedName

data class LayoutGroup(
    @SerializedName("id")
    val id: String,
    @SerializedName("group")
    val group: List<String>
)
