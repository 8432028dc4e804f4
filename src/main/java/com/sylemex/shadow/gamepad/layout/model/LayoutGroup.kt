package com.sylemex.shadow.gamepad.layout.model

import u5.c_2

/**
 * group is a list of strings; this class rejects neither an empty list nor duplicates.
 */
data class LayoutGroup(
    @c_2("id")
    val id: String,
    @c_2("group")
    val group: List<String>
)
