package com.sylemex.shadow.gamepad.layout.model

import u5.c_2

/**
 * sticks and dynamicSticks may be null, unlike the other lists, so callers must handle null apart
 * from empty. Only dynamicSticks uses an annotation string differing from its property name.
 */
data class LayoutGamepad(
    @c_2("buttons")
    val buttons: List<LayoutButton>,
    @c_2("groups")
    val groups: List<LayoutGroup>,
    @c_2("triggers")
    val triggers: List<LayoutTrigger>,
    @c_2("sticks")
    val sticks: List<LayoutStick>?,
    @c_2("dynamic_sticks")
    val dynamicSticks: List<LayoutDynamicStick>?,
    @c_2("dpad")
    val dpad: List<LayoutDpad>,
    @c_2("assets")
    val assets: List<LayoutAsset>
)
