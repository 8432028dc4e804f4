package testing

import org.koin.core.context.stopKoin
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import timber.log.Timber

/**
 * Each test gets a new ShadowApplication, whose onCreate starts Koin and plants its trees; the
 * last test's graph and trees go first (Robolectric runs this before it creates the application).
 */
class FreshApp : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        stopKoin()
        Timber.uprootAll()
    }
}
