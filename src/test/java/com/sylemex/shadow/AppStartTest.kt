package com.sylemex.shadow

import android.graphics.Matrix
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.display.DisplayFrameRateViewModel
import app.display.DisplayResolutionViewModel
import app.display.DisplayScalingViewModel
import app.feedback.SessionFeedbackViewModel
import app.input2.TwoFingerTapDetector
import app.input2.ZoomInputHandler
import app.renderer.RendererViewModel
import com.sylemex.shadow.client.renderer.DisplayMode
import com.sylemex.shadow.core.api.service.analytics.models.PendingSessionFeedback
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.display.InternalDisplay
import com.sylemex.shadow.core.logger.FileTree
import com.sylemex.shadow.core.signInOnDevice
import com.sylemex.shadow.core.waitFor
import com.sylemex.shadow.onboarding.welcome.WelcomeActivity
import io.reactivex.rxjava3.exceptions.UndeliverableException
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.LogCollectorStandIn
import timber.log.Timber
import java.io.File
import java.io.IOException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * Robolectric's own application instance, typed so the first test can call onCreate on it
     * again by hand.
     */
    private val app: ShadowApplication = ApplicationProvider.getApplicationContext()

    /** What each screen passes to the definitions that take parameters. */
    private fun parametersFor(type: Any) = when (type) {
        // RendererActivity: display safe mode, display, window id, mode.
        RendererViewModel::class -> parametersOf(false, InternalDisplay.PRIMARY, 0.toShort(), DisplayMode.DEFAULT)
        // The three display view models get only the display, here the secondary one.
        DisplayResolutionViewModel::class, DisplayFrameRateViewModel::class, DisplayScalingViewModel::class ->
            parametersOf(InternalDisplay.SECONDARY)
        // Built with the current time and a fixed session string.
        SessionFeedbackViewModel::class -> parametersOf(PendingSessionFeedback(DateTime.now(), "session"))
        // No-op listeners, since only the construction of the instance is checked.
        ZoomInputHandler::class -> parametersOf(object : ZoomInputHandler.MatrixListener {
            override fun onMatrixChanged(matrix: Matrix) = Unit
        })
        TwoFingerTapDetector::class -> parametersOf(object : TwoFingerTapDetector.TapCallback {
            override fun onTwoFingerTap() = Unit
        })
        // The other input handlers take the callback of their events.
        else -> parametersOf({ _: Any -> })
    }

    /**
     * Needed because instanceRegistry is marked as Koin internal API.
     */
    @OptIn(KoinInternalApi::class)
    @Test
    fun theAppStartsItsWholeGraphLogsToItsFileAndTurnsTheIpv4FallbackOff() {
        // A signed-in customer's next start (which keeps the preferences) after a session that fell
        // back to IPv4.
        GlobalContext.get().get<OAuthService>().signInOnDevice()
        // Set after sign-in and before onCreate, so the start sees the flag on; the assertion
        // below expects the start to have turned it off.
        PreferencesService(app).gapFallbackIpv4 = true
        // Robolectric already ran onCreate once when it created the app; this second run happens
        // with the signed-in state and flag in place.
        app.onCreate()

        assertFalse(PreferencesService(app).gapFallbackIpv4)
        assertTrue(Timber.forest().any { it is FileTree })
        assertTrue(File(app.filesDir, "logcat").readText().contains("Android SDK: 35"))
        waitFor { synchronized(LogCollectorStandIn.received) { LogCollectorStandIn.received.any { String(it).contains("Android SDK: 35") } } }
        val koin = GlobalContext.get()
        // The registry can hold one definition under more than one key, so duplicates are removed
        // before counting and resolving.
        val definitions = koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct()
        // A lower bound, so the loop below cannot pass by checking a nearly empty graph.
        assertTrue(definitions.size > 60)
        definitions.forEach { definition ->
            val instance: Any = koin.get(definition.primaryType, definition.qualifier) { parametersFor(definition.primaryType) }
            assertTrue(definition.primaryType.isInstance(instance))
        }
    }

    @Test
    fun aScreenStartedThenStoppedBringsTheAppToTheForegroundThenTheBackground() {
        val actions = mutableListOf<String>()
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                // Keeps only the text before the first comma, so details after it don't affect the
                // comparison.
                if (message.startsWith("Action: APP_")) actions += message.substringBefore(",")
            }
        })
        // setup drives the activity through create, start and resume.
        val screen = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        screen.pause().stop()
        // Runs anything posted to the main looper within the next second, so delayed lifecycle
        // reporting has time to log.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Exact order and count: one foreground, then one background.
        assertEquals(listOf("Action: APP_FOREGROUND", "Action: APP_BACKGROUND"), actions)
    }

    @Test
    fun undeliverableRxErrorsAreDroppedRethrownOrLogged() {
        val logged = mutableListOf<Throwable?>()
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                // Records the throwable passed with each message that starts with "Undeliverable".
                if (message.startsWith("Undeliverable")) logged += t
            }
        })
        val thrown = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        // Kept so the original handler can be put back.
        val uncaught = thread.uncaughtExceptionHandler
        thread.setUncaughtExceptionHandler { _, e -> thrown += e }

        // An I/O error and an interruption are expected to be neither logged nor rethrown.
        RxJavaPlugins.onError(IOException("connection reset"))
        RxJavaPlugins.onError(InterruptedException())
        assertTrue(logged.isEmpty() && thrown.isEmpty())

        val npe = NullPointerException()
        // A NullPointerException is expected to reach the thread's handler wrapped, which is why
        // the check below looks at the cause.
        RxJavaPlugins.onError(npe)
        // Restored before the assertion, so a failure below still leaves the thread's usual
        // handler.
        thread.uncaughtExceptionHandler = uncaught
        assertSame(npe, thrown.first().cause)

        val other = UnsupportedOperationException()
        // An UndeliverableException is expected to be logged with its cause, not the wrapper, as
        // the list holds other itself.
        RxJavaPlugins.onError(UndeliverableException(other))
        assertEquals(listOf(other), logged)
    }
}
