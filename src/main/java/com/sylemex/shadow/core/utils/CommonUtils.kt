/*
 * Small helpers that join strings with a pipe and run a block only when two nullable values are
 * both present.
 */
package com.sylemex.shadow.core.utils

object CommonUtils {

    /**
     * For a, b, c this gives a|b|c. An empty array gives an empty string.
     */
    fun concatenateBadges(listBadges: Array<String>): String {
        var strBadges = ""
        for ((index, elt) in listBadges.withIndex()) {
            strBadges += if (index == 0) elt else "|$elt"
        }
        return strBadges
    }

    fun <T1 : Any, T2 : Any, R : Any> safeLet(p1: T1?, p2: T2?, block: (T1, T2) -> R?): R? {
        // Returns null if either argument is null, and also when the block itself returns null.
        return if (p1 != null && p2 != null) block(p1, p2) else null
    }

}
