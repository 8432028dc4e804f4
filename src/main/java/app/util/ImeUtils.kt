/*
 * Hides or shows the soft keyboard through the window insets controller, and shows a dialog whose
 * positive button runs a callback then opens HomeActivity.
 */
package app.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.view.inputmethod.InputMethodManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.sylemex.shadow.home.HomeActivity
import res.R.string as Strings

/**
 * 隐藏系统键盘
 */
fun Activity.hideSoftInput(): Unit? =
    WindowCompat.getInsetsController(window, window.decorView)?.hide(WindowInsetsCompat.Type.ime())

fun Activity.showExternalDisplayDialog(
    positive: () -> Unit
) {
    AlertDialog.Builder(this)
        .setTitle(Strings.external_display_dialog_title)
        .setMessage(Strings.external_display_dialog_message)
        .setPositiveButton(Strings.external_display_dialog_positive) { _, _ ->
            positive()
            // Starts only after positive() returns; the negative button just closes the dialog.
            HomeActivity.start(this)
        }
        .setNegativeButton(Strings.external_display_dialog_negative, null)
        .show()
}

/**
 * 切换软件盘
 */
fun Activity.toggleSoftInput() {
    // From API 30 the keyboard is only shown; older versions toggle it through the input method
    // manager, which can also hide it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        WindowCompat.getInsetsController(window, window.decorView)
            ?.show(WindowInsetsCompat.Type.ime())
    } else {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInputFromWindow(window.decorView.windowToken, 0, 0)
    }
}
