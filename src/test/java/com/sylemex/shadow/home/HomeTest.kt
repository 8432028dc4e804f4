package com.sylemex.shadow.home

import android.view.View
import android.view.ViewGroup
import app.lormelor.LormeLorDialog
import app.ui.binding.FocusableMenuLayoutBinding
import com.sylemex.shadow.R
import com.sylemex.shadow.client.renderer.RendererActivity
import com.sylemex.shadow.core.api.service.shadow.ShadowService
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.waitFor
import com.sylemex.shadow.onboarding.activation.PendingActivationActivity
import com.sylemex.shadow.onboarding.error.AccountErrorActivity
import com.sylemex.shadow.onboarding.newcomer.NewcomerActivity
import com.sylemex.shadow.dispatcher.DispatcherActivity
import com.sylemex.shadow.settings.SettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.server.SignInStandIn

fun android.app.Activity.content(): View = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before fun servers() {
        System.setProperty("robolectric.createActivityContexts", "true")
        SignInStandIn.start()
    }
    @After fun stop() = stopKoin()

    @Test
    fun theHeadingStartsTheSessionAndTheBannerOpensSettings() {
        signIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val binding = FocusableMenuLayoutBinding.bind(home.content())
        binding.heading.performClick()
        assertEquals(RendererActivity::class.java.name, shadowOf(home).nextStartedActivityForResult.intent.component!!.className)
        binding.banner!!.performClick()
        assertEquals(SettingsActivity::class.java.name, home.nextStarted().component!!.className)
    }

    @Test
    @Config(qualifiers = "television")
    fun onATvTheMenuOpensSettingsAndLogoutSignsOutToTheLauncher() {
        onTv()
        signIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val binding = FocusableMenuLayoutBinding.bind(home.content())
        binding.fourthMenuItem!!.performClick()
        assertEquals(SettingsActivity::class.java.name, home.nextStarted().component!!.className)
        binding.firstMenuItem!!.performClick()
        assertEquals(DispatcherActivity::class.java.name, home.nextStarted().component!!.className)
        waitFor { !service<OAuthService>().isAuthenticated() }
    }
}
