package com.sylemex.shadow.core

import android.content.Context
import android.os.Looper.getMainLooper
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.oauth.models.OAuthStatus
import com.sylemex.shadow.core.modules.ApiCbpModule
import com.sylemex.shadow.core.modules.ApiCommonModule
import com.sylemex.shadow.core.modules.CommonNetworkModule
import com.sylemex.shadow.core.modules.CommonServicesModule
import com.sylemex.shadow.core.modules.CommonSystemModule
import com.sylemex.shadow.core.modules.GsonModule
import com.sylemex.shadow.core.modules.OkHttpModule
import com.sylemex.shadow.core.modules.PreferencesModule
import com.sylemex.shadow.core.utils.ApplicationConfiguration
import io.reactivex.rxjava3.core.Observable
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.robolectric.Shadows.shadowOf
import standin.server.AccountStandIn
import standin.server.DirectoryStandIn
import standin.server.GapStandIn
import standin.server.IssuedTokens
import standin.server.LogStandIn
import java.net.URL

/**
 * The core modules' Koin graph as the app starts it, over the stand-in servers. The modules keep
 * their single instances until the graph is closed, so each test closes it.
 */
fun servicesGraph(context: Context): Koin {
    IssuedTokens.start()
    DirectoryStandIn.start()
    AccountStandIn.start()
    GapStandIn.start()
    LogStandIn.start()
    // Supplies the ApplicationConfiguration the other modules get, with a fixed version name and
    // code.
    val configuration = module {
        single<ApplicationConfiguration> {
            object : ApplicationConfiguration() {
                override val versionName = "4.2.0"
                override val versionCode = 420
            }
        }
    }
    // koinApplication builds a graph that is not registered as Koin's global context, so callers
    // take services from the returned Koin.
    return koinApplication {
        androidContext(context)
        modules(
            configuration, PreferencesModule.modules, OkHttpModule.modules, GsonModule.modules, CommonSystemModule.modules,
            CommonNetworkModule.modules, ApiCommonModule.modules, ApiCbpModule.modules, CommonServicesModule.modules
        )
    }.koin
}

/** Runs the main looper, where AppAuth answers, until [done]. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        // check throws IllegalStateException("timed out") once 20 s have passed, so a state that
        // never comes fails the test.
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(getMainLooper()).idle()
        Thread.sleep(10)
    }
}

fun <T : Any> Observable<T>.await(wanted: (T) -> Boolean): T {
    // firstElement keeps only the first value wanted accepts, so any earlier values, including one
    // emitted as soon as the subscription starts, are skipped.
    val found = filter(wanted).firstElement().toFuture()
    waitFor { found.isDone }
    return found.get()
}

/** A device-code sign-in, the customer approving the code on their phone. */
fun OAuthService.signInOnDevice() {
    // Each step subscribes again to status() and waits for its own state; reading the Pending's
    // complete validation URI approves the code.
    status().await { it is OAuthStatus.Disconnected }
    requestDeviceAuth()
    URL((status().await { it is OAuthStatus.Pending } as OAuthStatus.Pending).validationUriComplete).readText()
    status().await { it is OAuthStatus.Authenticated }
}
