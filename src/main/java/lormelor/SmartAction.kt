/*
 * Gives each smart action its icon, title, message, optional page and button labels, read back as
 * resource ids through the accessor functions; urlRes and altButtonTextRes return null for entries
 * that have none.
 */
package lormelor

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import res.R

/**
 * The smart actions Home offers: what happened, what to do about it and where (a web page the
 * action button opens on a phone and a TV shows as a QR code).
 */
enum class SmartAction(
    @DrawableRes private val drawable: Int,
    @StringRes private val label: Int,
    @StringRes private val description: Int,
    @StringRes private val url: Int?,
    @StringRes private val buttonText: Int,
    @StringRes private val altButtonText: Int?,
) {
    /**
     * The two payment actions differ only in title and message: both lead to the payment page and
     * offer the close label as their second button.
     */
    PAYMENT_WILL_EXPIRE(R.drawable.ic_payment, R.string.lormelor_payment_will_expire_title, R.string.lormelor_payment_will_expire_message, R.string.url_payment, R.string.lormelor_payment_button, R.string.button_close),
    PAYMENT_EXPIRED(R.drawable.ic_payment, R.string.lormelor_payment_expired_title, R.string.lormelor_payment_expired_message, R.string.url_payment, R.string.lormelor_payment_button, R.string.button_close),
    /**
     * This entry has neither a page nor a second button, so both nullable accessors give null for
     * it.
     */
    GAP_IPV4_FALLBACK(R.drawable.ic_network_error, R.string.lormelor_ipv4_title, R.string.lormelor_ipv4_message, null, R.string.lormelor_ipv4_button, null),
    /**
     * The two error actions share the generic error message and the help-centre page, and their
     * main button shows the close label.
     */
    CLOUD_PC_ERROR(R.drawable.ic_error, R.string.lormelor_cloud_pc_error_title, R.string.lormelor_error_message, R.string.url_help_center, R.string.button_close, null),
    SESSION_ERROR(R.drawable.ic_error, R.string.lormelor_session_error_title, R.string.lormelor_error_message, R.string.url_help_center, R.string.button_close, null),
    /**
     * Same icon and message as the error actions, but there is no page to open.
     */
    UNDEFINED(R.drawable.ic_error, R.string.lormelor_undefined_title, R.string.lormelor_error_message, null, R.string.button_close, null);

    /**
     * The accessors are the only way to read these ids, since the constructor fields are private.
     */
    fun drawableRes() = drawable
    fun labelRes() = label
    fun descriptionRes() = description
    fun urlRes() = url
    fun buttonTextRes() = buttonText
    fun altButtonTextRes() = altButtonText
}
