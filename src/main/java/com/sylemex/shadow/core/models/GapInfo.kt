package com.sylemex.shadow.core.models

import u5.c_2

/**
 * Every field defaults to "", so absent values never produce null. The key for speedTestUrl is
 * "speedtestUrl".
 */
data class GapInfo(
    val gapUrl: String = "",
    val gapUrlIPv4: String = "",
    val name: String = "",
    @field:c_2("speedtestUrl") val speedTestUrl: String = ""
)
