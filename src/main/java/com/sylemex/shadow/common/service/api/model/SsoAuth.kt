/*
 * Holds a user uuid with role and badge lists, all defaulting to empty.
 */
package com.sylemex.shadow.common.service.api.model

data class SsoAuth(
    val uuid: String = "",
    val role: List<String> = emptyList(),
    val badges: List<String> = emptyList())
