package app.remote.input

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * The remote control's dialogs, each over the whole screen.
 */
abstract class BaseRemoteDialogFragment : DialogFragment() {

    /**
     * Called from onCreateView, once the dialog exists: its window fills the screen, and
     * [applyFullScreen] gets the window's decor view.
     */
    fun setFullScreenDialog() {
        val window = dialog?.window ?: return
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        applyFullScreen(window.decorView)
    }

    /**
     * What a dialog hides of the system bars on top of that; nothing here.
     */
    open fun applyFullScreen(window: View) = Unit
}
