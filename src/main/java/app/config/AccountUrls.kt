/*
 * Supplies account-related URLs: the blog URL is read from a string resource on each access, and
 * the account URL picks a host from the configuration.
 */
package app.config

import android.content.Context
import com.sylemex.shadow.core.utils.ApplicationConfiguration
import res.R

class AccountUrls(
    private val context: Context,
    private val applicationConfiguration: ApplicationConfiguration
) {
    val blogUrl: String
        get() = context.getString(R.string.url_blog)

    val accountUrl: String
        get() {
            // A preprod configuration gets the preprod account host; any other configuration gets
            // the production host.
            return if (applicationConfiguration.isPreprod()) {
                "https://eu.cloud-preprod.example/account"
            } else {
                "https://eu.cloud.example/account"
            }
        }
}
