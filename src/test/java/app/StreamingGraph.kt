/*
 * Test helpers that start the streaming layer's Koin graph, sign a customer in and open a
 * streaming session against a host that only counts menu requests. startStreamingGraph must run
 * first, because signIn and openSession resolve their services from the Koin it returns, and
 * openSession already calls signIn. touch builds touch-screen events with one finger per point.
 */
package app

import android.app.Application
import android.content.Context
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import app.di.AppServicesModule
import app.di.DisplayModule
import app.di.InputModule
import app.renderer.MultiWindowManager
import app.renderer.RendererViewHost
import app.renderer.RendererViewModel
import com.sylemex.shadow.client.renderer.DisplayMode
import com.sylemex.shadow.client.renderer.views.shadow.ShadowView
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.analytics.trackers.TimberTracker
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.shadow.ShadowService
import com.sylemex.shadow.core.await
import com.sylemex.shadow.core.display.InternalDisplay
import com.sylemex.shadow.core.modules.ApiCbpModule
import com.sylemex.shadow.core.modules.ApiCommonModule
import com.sylemex.shadow.core.modules.CommonNetworkModule
import com.sylemex.shadow.core.modules.CommonServicesModule
import com.sylemex.shadow.core.modules.CommonSystemModule
import com.sylemex.shadow.core.modules.GsonModule
import com.sylemex.shadow.core.modules.OkHttpModule
import com.sylemex.shadow.core.modules.PreferencesModule
import com.sylemex.shadow.core.signInOnDevice
import com.sylemex.shadow.core.utils.ApplicationConfiguration
import com.sylemex.shadow.core.waitFor
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import standin.server.AccountStandIn
import standin.server.DirectoryStandIn
import standin.server.GapStandIn
import standin.server.IssuedTokens
import standin.server.SignInStandIn

/** The app's Koin graph for the streaming layer, over the stand-in servers and the native stand-in. */
fun startStreamingGraph(context: Context): Koin {
    // The token, directory, account and GAP servers are started before the graph is built, so they
    // are already running when any service resolved from it calls them.
    IssuedTokens.start()
    DirectoryStandIn.start()
    AccountStandIn.start()
    GapStandIn.start()
    val app = module {
        // A fixed version name and code for the services that read the application configuration.
        single<ApplicationConfiguration> {
            object : ApplicationConfiguration() {
                override val versionName = "4.2.0"
                override val versionCode = 420
            }
        }
        // This Analytics reports only through a TimberTracker.
        single { Analytics(arrayOf(TimberTracker())) }
        single { MultiWindowManager(get()) }
    }
    // startKoin fails while another graph is running, so the graph the application started has to
    // be stopped first.
    stopKoin() // the app's own graph
    return startKoin {
        androidContext(context)
        // startKoin installs this graph as the global one, so later get calls in the test resolve
        // from it.
        modules(
            app, PreferencesModule.modules, OkHttpModule.modules, GsonModule.modules, CommonSystemModule.modules,
            CommonNetworkModule.modules, ApiCommonModule.modules, ApiCbpModule.modules, CommonServicesModule.modules,
            DisplayModule.getModule(), InputModule.module, AppServicesModule.module
        )
    }.koin
}

/** A customer with a running subscription signs in on the device, and then to GAP. */
fun Koin.signIn() {
    // Registers an account whose status is "active" under the sign-in email, so the sign-in that
    // follows finds that customer.
    AccountStandIn.accounts[SignInStandIn.EMAIL] = AccountStandIn.Account("active")
    get<OAuthService>().signInOnDevice()
    // Waits until the auth status reports Authenticated.
    get<ShadowService>().authStatus.await { it is ShadowService.AuthStatus.Authenticated }
}

/** The streaming screen as a view model sees it: a real player view; the menu only counted. */
class Screen(context: Context) : RendererViewHost {
    override val shadowView = ShadowView(context, null)
    /**
     * Incremented on each openMenu call, so a test can check how many times the menu was
     * requested.
     */
    var menuOpened = 0

    /**
     * Window starts and keyboard requests are ignored.
     */
    override fun startWindow(displayId: Int, window: Short, mode: DisplayMode) = Unit
    override fun openMenu() {
        menuOpened++
    }

    override fun showKeyboard() = Unit
}

/** Signs in and opens the default streaming window as its screen does; returns once video shows. */
fun Koin.openSession(app: Application, screen: Screen): RendererViewModel {
    signIn()
    // attachView is called before start, so start runs with a host and a player view already in
    // place.
    return RendererViewModel(false, 0, InternalDisplay.PRIMARY, DisplayMode.DEFAULT, app).apply {
        attachView(screen)
        start()
        // Blocks the test until initialLoading is false.
        waitFor { initialLoading.value == false }
    }
}

/** A touch-screen event of one finger per point, at [time] ms after now. */
fun touch(action: Int, time: Long, vararg points: Pair<Float, Float>): MotionEvent {
    // Each event takes its down time from the current uptime, and its event time is time ms after
    // that.
    val now = SystemClock.uptimeMillis()
    // Pointer ids follow the order of the points, so two points get ids 0 and 1, and both are
    // fingers.
    val properties = Array(points.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
    // Each point is placed at its x and y with pressure 1.
    val coords = Array(points.size) { MotionEvent.PointerCoords().apply { x = points[it].first; y = points[it].second; pressure = 1f } }
    // The action is passed through unchanged, so a pointer-down or pointer-up for a second finger
    // must already carry its pointer index; the source is the touch screen and the remaining flags
    // are 0.
    return MotionEvent.obtain(now, now + time, action, points.size, properties, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0)
}
