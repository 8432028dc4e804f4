package util

import android.graphics.Bitmap
import android.view.View
import androidx.core.view.drawToBitmap

/**
 * A snapshot of [view] as it is drawn now; the view must already be laid out.
 */
fun captureBitmap(view: View): Bitmap = view.drawToBitmap()
