/*
 * Maps any Long, such as a timer tick, to the current time.
 */
package com.sylemex.shadow.common.widget.view

import java.util.Date

internal object NowDateMapper : (Long) -> Date
{
    private fun Long.createNow() = Date()
    override fun invoke(p1: Long): Date = p1.createNow()
}
