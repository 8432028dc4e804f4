package app.config

import com.sylemex.shadow.BuildConfig
import com.sylemex.shadow.core.utils.ApplicationConfiguration

/**
 * The app's configuration: the version this build carries; every flag as ApplicationConfiguration
 * sets it.
 */
class DefaultApplicationConfiguration : ApplicationConfiguration() {
    override val versionName: String = BuildConfig.VERSION_NAME
    override val versionCode: Int = BuildConfig.VERSION_CODE
}
