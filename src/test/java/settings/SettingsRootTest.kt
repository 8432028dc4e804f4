/*
 * Drives the settings root while signed in on a phone that has a browser. The account email
 * becomes the title, and each section row starts SettingsNodeActivity with its NavigationTarget.
 * Rate the app opens the store listing in the browser, and Shut down stops a started VM once
 * confirmed. Log out ends the session through an activity result and then starts
 * DispatcherActivity.
 */
package settings

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.signIn
import com.sylemex.shadow.R
import com.sylemex.shadow.ShadowApplication
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.oauth.models.OAuthStatus
import com.sylemex.shadow.core.api.service.shadow.ShadowService
import com.sylemex.shadow.core.api.service.shadow.ShadowService.VmStatus
import com.sylemex.shadow.core.await
import com.sylemex.shadow.core.models.VmSessionType
import com.sylemex.shadow.dispatcher.DispatcherActivity
import com.sylemex.shadow.home.installBrowser
import com.sylemex.shadow.settings.SettingsActivity
import com.sylemex.shadow.settings.view.SettingsNodeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.SignInStandIn
import testing.idleUntil
import ui.item.NavigationTarget

@RunWith(RobolectricTestRunner::class)
class SettingsRootTest {

    private val app: ShadowApplication = ApplicationProvider.getApplicationContext()
    // A phone: the app starts with a browser installed, which AppAuth picks when it is built.
    private val koin = installBrowser().run { stopKoin(); app.onCreate(); appGraph() }.apply { signIn() }
    private val root = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    private val content = root.findViewById<View>(android.R.id.content)

    @Test
    fun showsTheAccountOpensEachSectionRatesAndShutsDownOnceConfirmed() {
        // The title shows the email only once the account is known, so the test waits for it.
        eventually { root.findViewById<TextView>(R.id.title_text).text == SignInStandIn.EMAIL }
        val sections = listOf("General", "Video", "Audio", "Controllers", "Network", "Help").map {
            content.click(it)
            // started takes the queued intent, so each pass reads the start that its own click
            // caused.
            root.started<SettingsNodeActivity>().getSerializableExtra("EXTRA_SETTINGS_SCREEN")
        }
        assertEquals(listOf(NavigationTarget.GENERAL, NavigationTarget.VIDEO, NavigationTarget.AUDIO,
            NavigationTarget.CONTROLLERS, NavigationTarget.NETWORK, NavigationTarget.HELP), sections)

        // No store app: the listing opens in the browser.
        content.click("Rate the app")
        assertEquals("https://play.google.com/store/apps/details?id=com.sylemex.shadow", shadowOf(app).nextStartedActivity.dataString)

        val shadowService = koin.get<ShadowService>()
        shadowService.start(VmSessionType.PRIMARY)
        // Shut down is tried only once the VM runs; confirm taps yes, and the test then waits for
        // Stopped.
        shadowService.vmStatus.await { it is VmStatus.Started }
        content.click("Shut down")
        confirm()
        shadowService.vmStatus.await { it is VmStatus.Stopped }
    }

    @Test
    fun logoutOnAPhoneEndsTheSessionInTheBrowserAndReturnsToTheLauncher() {
        content.click("Log out")
        idleUntil { shadowOf(root).peekNextStartedActivity() != null }
        // The browser's answer is given as RESULT_OK for the intent the screen started for a
        // result.
        shadowOf(root).receiveResult(root.startedForResult(), Activity.RESULT_OK, null)

        koin.get<OAuthService>().status().await { it is OAuthStatus.Disconnected }
        eventually { shadowOf(root).peekNextStartedActivity().component?.className == DispatcherActivity::class.java.name }
    }
}
