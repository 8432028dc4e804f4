package app.dialog

import android.app.Activity
import android.app.AlertDialog
import app.R

/**
 * Asks the user to confirm; onConfirm runs only on the positive answer.
 */
fun Activity.showConfirmDialog(onConfirm: () -> Unit) {
    AlertDialog.Builder(this)
        .setTitle(R.string.confirm_dialog_title)
        .setMessage(R.string.confirm_dialog_message)
        .setPositiveButton(R.string.confirm_dialog_confirm) { _, _ -> onConfirm() }
        .setNegativeButton(R.string.dialog_cancel, null)
        .show()
}
