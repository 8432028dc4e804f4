package ui.item

/**
 * What a settings view model asks its screen to do after a click.
 */
sealed class DialogRequest {

    /**
     * Runs onAction at once. autoDismiss is true when a renderer round trip follows, whose
     * message closes the screen; otherwise a TV screen closes right after the action.
     */
    data class ClickAction(
        val onAction: () -> Unit = {},
        val autoDismiss: Boolean
    ) : DialogRequest()

    /**
     * A two-button dialog; a null action leaves its button to just close the dialog.
     */
    data class ConfirmDialog(
        val title: String,
        val message: String,
        val positiveText: String,
        val negativeText: String,
        val onPositiveAction: (() -> Unit)? = null,
        val onNegativeAction: (() -> Unit)? = null
    ) : DialogRequest()
}
