/*
 * Function object that formats a Date with the given SimpleDateFormat, used as an Rx map step.
 */
package com.sylemex.shadow.common.widget.view

import java.text.SimpleDateFormat
import java.util.Date

internal class DateFormatter(
    private val formatter: SimpleDateFormat
) : (Date) -> String
{
    override fun invoke(p1: Date): String = formatter.format(p1)
}
