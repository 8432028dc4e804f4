/*
 * Customer profile model whose fields all default to empty strings or an empty list.
 */
package com.sylemex.shadow.common.service.api.model

data class Customer(
    val market: String = "",
    val language: String = "",
    val status: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val alias: String = "",
    val email: String = "",
    val badges: List<String> = emptyList(),
    val phone: String = "")
