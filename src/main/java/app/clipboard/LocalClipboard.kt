package app.clipboard

import android.content.ClipData
import android.content.ClipboardManager

/**
 * The local side of clipboard sync. A local copy marks the clipboard changed until the session
 * reads it; text written from the remote side is not reported back.
 */
class LocalClipboard(private val clipboard: ClipboardManager) {

    private var text: String? = null
    private var changed = false

    init {
        clipboard.addPrimaryClipChangedListener { onFocusGained() }
    }

    fun isChanged(): Boolean = changed

    fun read(): String {
        changed = false
        return text.orEmpty()
    }

    fun write(data: String) {
        text = data
        clipboard.setPrimaryClip(ClipData.newPlainText(null, data))
    }

    fun flush() {
        changed = false
    }

    /**
     * The clipboard can be read only while the app has focus, so it is checked again on focus.
     */
    fun onFocusGained() {
        val current = clipboard.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.text?.toString()
        if (current != null && current != text) {
            text = current
            changed = true
        }
    }
}
