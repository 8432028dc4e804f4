/*
 * An immutable id and token pair that is compared by value.
 */
package com.sylemex.shadow.core.models

data class GapSharedConfigParams(
    val id: String,
    val token: String
)
