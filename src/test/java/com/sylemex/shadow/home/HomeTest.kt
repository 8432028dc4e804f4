package com.sylemex.shadow.home

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.ui.binding.ActionPanelBinding
import app.ui.binding.FocusableMenuLayoutBinding
import com.sylemex.shadow.R
import com.sylemex.shadow.client.base.model.ShadowClientFinishReason
import com.sylemex.shadow.client.renderer.RendererActivity
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.ShadowService
import com.sylemex.shadow.core.api.service.shadow.ShadowService.VmStatus
import com.sylemex.shadow.core.api.service.shadow.renderer.ExternalDisplayMode
import com.sylemex.shadow.core.await
import com.sylemex.shadow.core.models.VmSessionType
import com.sylemex.shadow.core.utils.ShadowError
import com.sylemex.shadow.core.waitFor
import com.sylemex.shadow.dispatcher.DispatcherActivity
import com.sylemex.shadow.onboarding.error.AccountErrorActivity
import com.sylemex.shadow.settings.SettingsActivity
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.server.AccountStandIn
import standin.server.DirectoryStandIn
import standin.server.GapStandIn
import standin.server.IssuedTokens

/**
 * Returns the root of the activity's own layout, the first child of the content frame, which the
 * view bindings are bound to.
 */
fun android.app.Activity.content(): View = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before fun servers() {
        // Robolectric reads this property when it builds activities, so it is set before any is
        // built and cleared after each test.
        System.setProperty("robolectric.createActivityContexts", "true")
        // the sign-in stand-in with its tokens known to the other stand-ins
        IssuedTokens.start()
        AccountStandIn.start()
        DirectoryStandIn.start()
        GapStandIn.start()
    }
    @After fun stop() {
        stopKoin()
        System.clearProperty("robolectric.createActivityContexts")
    }

    /** The smart-action panel Home shows, once it is the one titled [title]. */
    private fun HomeActivity.smartAction(title: Int): ActionPanelBinding {
        var panel: ActionPanelBinding? = null
        waitFor {
            // The fragment may exist before its panel is filled in, or may hold another action's
            // panel, so the title is checked on each pass.
            panel = (supportFragmentManager.findFragmentByTag("fragment_tag_smart_action_error") as DialogFragment?)?.view
                ?.let { ActionPanelBinding.bind(it.findViewById(R.id.included)) }?.takeIf { it.titleText.text.toString() == getString(title) }
            panel != null
        }
        return panel!!
    }

    @Test
    fun theHeadingStartsTheSessionOnTheExternalDisplayWhenSetAndTheBannerOpensSettings() {
        signIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val binding = FocusableMenuLayoutBinding.bind(home.content())
        binding.heading.performClick()
        // With default settings the heading starts the renderer for a result.
        assertEquals(RendererActivity::class.java.name, shadowOf(home).nextStartedActivityForResult.intent.component!!.className)
        service<PreferencesService>().externalDisplayMode = ExternalDisplayMode.EXTERNAL
        // Once EXTERNAL is chosen and a second display exists, the next start must carry that
        // display as launchDisplayId in its options.
        val external = ShadowDisplayManager.addDisplay("w1920dp-h1080dp")
        binding.heading.performClick()
        assertEquals(external, ActivityOptions.fromBundle(shadowOf(home).nextStartedActivityForResult.options).launchDisplayId)
        binding.banner!!.performClick()
        assertEquals(SettingsActivity::class.java.name, home.nextStarted().component!!.className)
    }

    @Test
    fun aCancelledSubscriptionOpensTheAccountErrorOnceHoweverOftenHomeComesBack() {
        signIn("cancelled")
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        // A cancelled subscription sends Home to AccountErrorActivity as soon as it is created.
        assertEquals(AccountErrorActivity::class.java.name, home.nextStarted().component!!.className)
        // After two full stop-and-return cycles and an idle, no further start means the error is
        // opened only once.
        repeat(2) { controller.pause().stop().restart().start().resume() }
        shadowOf(getMainLooper()).idle()
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun homeTellsOfAnExpiringCardAndOfGapErrorsAndTheIPv4FallbackStartsTheSessionAgainOnIPv4() {
        installBrowser()
        val now = DateTime.now()
        // A primary card dated this month and year brings up the payment-expiring smart action.
        signIn(account = AccountStandIn.Account("active", cards = listOf(AccountStandIn.Card(now.monthOfYear, now.year, primary = true))))
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.smartAction(R.string.lormelor_payment_will_expire_title).actionButton.performClick()
        // The action opens the payment URL, which needs the browser installed above.
        assertEquals(home.getString(R.string.url_payment), home.nextStarted().dataString)

        FocusableMenuLayoutBinding.bind(home.content()).heading.performClick()
        val renderer = shadowOf(home).nextStartedActivityForResult.intent
        // Hands Home the renderer's result for a run that ended in an error: canceled, with reason
        // ERROR and the error's full code under the keys Home reads.
        fun rendererEndsWith(error: ShadowError) = shadowOf(home).receiveResult(renderer, Activity.RESULT_CANCELED,
            Intent().putExtra("result_key_reason", ShadowClientFinishReason.ERROR).putExtra("result_key_code", error.fullCode))
        rendererEndsWith(ShadowError.GAP_NETWORK_ERROR)
        // A GAP network error shows in Home's error text, which ends with the error's full code.
        waitFor { home.findViewById<TextView>(R.id.imageTextPrimaryText)?.text?.endsWith("(Code ${ShadowError.GAP_NETWORK_ERROR.fullCode})") == true }
        assertEquals(home.getString(R.string.lormelor_cloud_pc_error_title), home.findViewById<TextView>(R.id.imageTextSecondaryText).text.toString())

        rendererEndsWith(ShadowError.NETWORK_CONNECTIVITY_ERROR)
        // A connectivity error offers the IPv4 action instead; it starts the renderer again and
        // stores the fallback preference.
        home.smartAction(R.string.lormelor_ipv4_title).actionButton.performClick()
        assertEquals(RendererActivity::class.java.name, shadowOf(home).nextStartedActivityForResult.intent.component!!.className)
        assertTrue(service<PreferencesService>().gapFallbackIpv4)
    }

    @Test
    @Config(qualifiers = "television")
    fun onATvTheMenuOpensSettingsShutsTheCloudPcDownAndLogsOutAndTheHeaderShowsTheNetwork() {
        onTv()
        signIn()
        val cloudPc = service<ShadowService>()
        // The VM is started through ShadowService before Home opens, so the shutdown dialog has a
        // running VM to stop.
        cloudPc.authStatus.await { it is ShadowService.AuthStatus.Authenticated }
        cloudPc.start(VmSessionType.PRIMARY)
        cloudPc.vmStatus.await { it is VmStatus.Started }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val binding = FocusableMenuLayoutBinding.bind(home.content())
        binding.fourthMenuItem!!.performClick()
        assertEquals(SettingsActivity::class.java.name, home.nextStarted().component!!.className)

        binding.thirdMenuItem!!.performClick()
        shadowOf(getMainLooper()).idle()
        // The shutdown dialog only appears after the main looper has run, and its button stops the
        // VM; afterwards the fragment goes away.
        home.supportFragmentManager.findFragmentByTag("fragment_tag_shutdown")!!.requireView().findViewById<View>(R.id.shutdownButton).performClick()
        assertNull((cloudPc.vmStatus.await { it is VmStatus.Stopped } as VmStatus.Stopped).error)
        waitFor { home.supportFragmentManager.findFragmentByTag("fragment_tag_shutdown") == null }

        val icon = binding.inputHeader!!.findViewById<ImageView>(R.id.clock_layout_icon)
        // The icon shows a state when its drawable's colour matches that resource's colour; a
        // missing drawable counts as no match.
        fun shows(drawable: Int) = (icon.drawable as ColorDrawable?)?.color == (home.getDrawable(drawable) as ColorDrawable).color
        val network = ShadowNetwork.newInstance(1)
        val ethernet = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET) }
        val callbacks = shadowOf(context.getSystemService(ConnectivityManager::class.java)).networkCallbacks
        // Every callback registered with the ConnectivityManager gets an available Ethernet
        // network, then its loss, and the header icon must follow each change.
        callbacks.forEach { it.onAvailable(network); it.onCapabilitiesChanged(network, ethernet) }
        waitFor { shows(R.drawable.wifi_ethernet) }
        callbacks.forEach { it.onLost(network) }
        waitFor { shows(R.drawable.wifi_disconnected) }

        binding.firstMenuItem!!.performClick()
        // The first item logs out: Home starts the dispatcher, and the sign-in ends.
        assertEquals(DispatcherActivity::class.java.name, home.nextStarted().component!!.className)
        waitFor { !service<OAuthService>().isAuthenticated() }
    }
}
