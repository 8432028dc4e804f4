/*
 * Root of a gamepad layout JSON, which keeps each kind of control in its own list so Gson fills
 * the whole layout in one pass.
 */
package com.sylemex.shadow.gamepad.layout.model

import com.google.gson.annotations.SerializedName

/**
 * Only sticks and dynamicSticks are nullable, and dynamicSticks is read from the snake_case key
 * dynamic_sticks.
 */
data class LayoutGamepad(
    @SerializedName("buttons")
    val buttons: List<LayoutButton>,
    @SerializedName("groups")
    val groups: List<LayoutGroup>,
    @SerializedName("triggers")
    val triggers: List<LayoutTrigger>,
    @SerializedName("sticks")
    val sticks: List<LayoutStick>?,
    @SerializedName("dynamic_sticks")
    val dynamicSticks: List<LayoutDynamicStick>?,
    @SerializedName("dpad")
    val dpad: List<LayoutDpad>,
    @SerializedName("assets")
    val assets: List<LayoutAsset>
)
