// Stands in for Slider.setCustomThumbDrawable of Material 1.8 and later, which the served Material
// 1.4 lacks: the drawable takes the thumb's place and size, drawn in the slider's overlay, and the
// round thumb is made transparent.
package com.google.android.material.slider

import android.content.res.ColorStateList
import android.graphics.Color
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources

fun Slider.setCustomThumbDrawable(@DrawableRes drawableResId: Int) {
    val drawable = AppCompatResources.getDrawable(context, drawableResId) ?: return
    thumbTintList = ColorStateList.valueOf(Color.TRANSPARENT)
    thumbElevation = 0f
    thumbStrokeWidth = 0f
    fun place() {
        val x = (trackSidePadding + (value - valueFrom) / (valueTo - valueFrom) * trackWidth).toInt()
        val y = height / 2
        drawable.setBounds(x - thumbRadius, y - thumbRadius, x + thumbRadius, y + thumbRadius)
        invalidate()
    }
    overlay.add(drawable)
    addOnChangeListener { _, _, _ -> place() }
    addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> place() }
}
