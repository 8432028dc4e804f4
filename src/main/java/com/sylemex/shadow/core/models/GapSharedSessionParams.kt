/*
 * Pairs a guestid with its list of GapPermission values, compared by value.
 */
package com.sylemex.shadow.core.models

data class GapSharedSessionParams(
    val guestid: String,
    val permissions: List<GapPermission>
)
