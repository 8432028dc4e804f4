package com.sylemex.shadow.dispatcher

import com.sylemex.shadow.home.HomeActivity
import com.sylemex.shadow.home.nextStarted
import com.sylemex.shadow.home.onTv
import com.sylemex.shadow.home.signIn
import com.sylemex.shadow.onboarding.input.InputDetectionActivity
import com.sylemex.shadow.onboarding.welcome.WelcomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.server.SignInStandIn

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @After
    fun stop() = stopKoin()

    private fun launch() = Robolectric.buildActivity(DispatcherActivity::class.java).setup().get()

    @Test
    fun theLauncherSendsASignedOutUserToWelcomeAndASignedInCustomerHomeOrOnATvToInputDetection() {
        SignInStandIn.start()
        assertEquals(WelcomeActivity::class.java.name, launch().nextStarted().component!!.className)
        signIn()
        assertEquals(HomeActivity::class.java.name, launch().nextStarted().component!!.className)
        onTv()
        assertEquals(InputDetectionActivity::class.java.name, launch().nextStarted().component!!.className)
    }
}
