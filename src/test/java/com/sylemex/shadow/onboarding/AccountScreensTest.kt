/*
 * Checks that each account status the sign-in server returns leads from the dispatcher to its own
 * screen. Each screen shows the right title and the email, opens the account link where one
 * exists, and logs out back to DispatcherActivity. phone() installs the browser before running the
 * application's onCreate, and only then builds the app graph. open keeps a single live
 * ActivityController in screen and tears down the previous one before building the next from an
 * intent. This way the test moves from screen to screen the way the app does.
 */
package com.sylemex.shadow.onboarding

import android.app.Activity
import android.content.Intent
import android.view.View
import app.config.AccountUrls
import com.sylemex.shadow.R
import com.sylemex.shadow.ShadowApplication
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.signInOnDevice
import com.sylemex.shadow.dispatcher.DispatcherActivity
import com.sylemex.shadow.home.context
import com.sylemex.shadow.home.installBrowser
import com.sylemex.shadow.home.nextStarted
import com.sylemex.shadow.home.service
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import settings.appGraph
import settings.click
import settings.shows
import standin.server.AccountStandIn.Account
import standin.server.AccountStandIn.accounts
import standin.server.SignInStandIn

@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {

    @Before
    fun phone() {
        System.setProperty("robolectric.createActivityContexts", "true")
        // The browser AppAuth ends the session in, picked as the app starts.
        installBrowser()
        (context as ShadowApplication).onCreate()
        appGraph()
    }

    @After
    fun stop() {
        stopKoin()
        System.clearProperty("robolectric.createActivityContexts")
    }

    /**
     * The one screen now running, so open can end it before starting the next. It is null until
     * the first open.
     */
    private var screen: ActivityController<out Activity>? = null

    /** Opens the screen [intent] names; the one it replaces finished or was cleared with its task. */
    private fun open(intent: Intent): Activity {
        // Pause, stop and destroy, in lifecycle order. On the first call screen is null and
        // nothing happens.
        screen?.pause()?.stop()?.destroy()
        // The class comes from the intent's component name, so the intent must be explicit or the
        // !! throws.
        screen = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()
        return screen!!.get()
    }

    @Test
    fun eachAccountStatusGetsItsScreenWithTheEmailTheAccountLinkAndALogoutBackToTheLauncher() {
        val name = SignInStandIn.GIVEN_NAME
        // Each row holds the account, the expected title and the label of the account link. A
        // banned account has no link, so its third value is null and the link check is skipped.
        listOf(
            Triple(Account("cancelled"), context.getString(R.string.account_terminated_title, name), R.string.account_terminated_button),
            Triple(Account("active", banned = true), context.getString(R.string.account_banned_title), null),
            Triple(Account("future"), context.getString(R.string.pending_activation_title), R.string.pending_activation_account),
            Triple(Account("notfound"), context.getString(R.string.no_subscription_greeting, name), R.string.no_subscription_button),
        ).forEach { (account, title, link) ->
            accounts[SignInStandIn.EMAIL] = account
            // Signs in again for each status, so the dispatcher reads the account just stored.
            service<OAuthService>().signInOnDevice()
            // Dispatcher, then home, then the account screen. Each open takes the activity the one
            // before it started.
            val home = open(open(Intent(context, DispatcherActivity::class.java)).nextStarted())
            val activity = open(home.nextStarted())
            val content = activity.findViewById<View>(android.R.id.content)
            assertTrue(content.shows(title))
            assertTrue(content.shows(context.getString(R.string.account_email, SignInStandIn.EMAIL)))

            link?.let {
                content.click(context.getString(it))
                // The link starts an intent whose data is the configured account URL.
                assertEquals(service<AccountUrls>().accountUrl, activity.nextStarted().dataString)
            }
            content.click(context.getString(R.string.logout))
            // Logout starts an activity for a result. Returning RESULT_OK to that same intent lets
            // the screen go on and start the dispatcher.
            shadowOf(activity).receiveResult(activity.nextStarted(), Activity.RESULT_OK, null)
            assertEquals(DispatcherActivity::class.java.name, activity.nextStarted().component!!.className)
        }
    }
}
