package com.sylemex.shadow.core.models

/** Data class to hold Vm Allocation details */
data class VmInfo(
    val ip: String = "",
    val port: Int = 0,
    val sessionType: VmSessionType = VmSessionType.PRIMARY,
    val token: String = "",
    /* whether this config uses an ipv4 address instead of ipv6 */
    val isIPv4Fallback: Boolean = false
)
