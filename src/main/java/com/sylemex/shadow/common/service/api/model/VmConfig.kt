/*
 * Holds an alias, IP and port, defaulting to empty strings and zero.
 */
package com.sylemex.shadow.common.service.api.model

data class VmConfig(
    val alias: String = "",
    val ip: String = "",
    val port: Int = 0)
