/*
 * Defines the known server environments as singleton subclasses, each pairing a raw name with an
 * optional display string resource and a drawable resource held in stage. fromAscii maps a raw
 * name to one of the five known objects or builds a fresh instance, and getDisplayName turns
 * either into user-facing text.
 */
package app.install

import android.content.Context
import app.R

open class ServerEnvironment(
    val asciiName: String,
    private val nameRes: Int?,
    val stage: Int
) {
    object Sysprep : ServerEnvironment("sysprep", R.string.environment_name_sysprep, R.drawable.ic_celebration_production)

    object Insider : ServerEnvironment("insider", R.string.environment_name_insider, R.drawable.ic_celebration_development)

    object Testing : ServerEnvironment("testing", R.string.environment_name_testing, R.drawable.ic_celebration_staging)

    object Preprod : ServerEnvironment("preprod", R.string.environment_name_preprod, R.drawable.ic_celebration_preprod)

    object Prod : ServerEnvironment("prod", R.string.environment_name_prod, R.drawable.ic_celebration_production)

    fun getDisplayName(context: Context): String {
        /**
         * Instances built by fromAscii for unknown names have no string resource, so a raw name
         * such as "qa" is shown as it stands.
         */
        return nameRes?.let { context.getString(it) } ?: asciiName
    }

    companion object {

        fun fromAscii(ascii: String): ServerEnvironment =
            listOf(
                Sysprep,
                Insider,
                Testing,
                Preprod,
                Prod
            ).firstOrNull { it.asciiName == ascii }
            // Unknown environments keep their raw name and the production icon
                ?: ServerEnvironment(ascii, null, R.drawable.ic_celebration_production)
    }
}
