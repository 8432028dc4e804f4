package app.remote.input

import android.os.Build
import android.view.WindowManager
import androidx.annotation.RequiresApi

/**
 * Window attributes that need API levels the callers check for.
 */
object WindowFlags {

    /**
     * Sets how the window lays out around a display cutout.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    fun setFlags(attributes: WindowManager.LayoutParams, cutoutMode: Int) {
        attributes.layoutInDisplayCutoutMode = cutoutMode
    }
}
