/*
 * Holds a login token with role and badge lists, all defaulting to empty.
 */
package com.sylemex.shadow.common.service.api.model

data class SsoLogin(
    val token: String = "",
    val role: List<String> = emptyList(),
    val badges: List<String> = emptyList())
