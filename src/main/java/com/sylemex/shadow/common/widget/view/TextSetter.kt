/*
 * Function object that writes each received text into a ClockView.
 */
package com.sylemex.shadow.common.widget.view

internal class TextSetter(
    private val view: ClockView
) : (CharSequence) -> Unit
{
    override fun invoke(p1: CharSequence) = view.setText(p1)
}
