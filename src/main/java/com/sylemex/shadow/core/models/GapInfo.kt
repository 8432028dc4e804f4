/*
 * Every property defaults to an empty string, so missing JSON keys stay empty; the key
 * speedtestUrl fills speedTestUrl.
 */
package com.sylemex.shadow.core.models

import com.google.gson.annotations.SerializedName

data class GapInfo(
    val gapUrl: String = "",
    val gapUrlIPv4: String = "",
    val name: String = "",
    @field:SerializedName("speedtestUrl") val speedTestUrl: String = ""
)
