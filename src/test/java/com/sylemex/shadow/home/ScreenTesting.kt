package com.sylemex.shadow.home

import android.app.Activity
import android.app.UiModeManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.res.Configuration
import androidx.test.core.app.ApplicationProvider
import com.sylemex.shadow.core.api.service.customer.CustomerService
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.await
import com.sylemex.shadow.core.signInOnDevice
import com.sylemex.shadow.core.waitFor
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import standin.server.AccountStandIn
import standin.server.SignInStandIn

val context: Context get() = ApplicationProvider.getApplicationContext()

/** The app's service of type [T], from the graph ShadowApplication started. */
inline fun <reified T : Any> service(): T = GlobalContext.get().get()

/** Makes this device a TV for the app (Robolectric's UiModeManager does not follow the qualifiers). */
fun onTv() = shadowOf(context.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)

/** The next activity this one starts, waited for while the main looper runs. */
fun Activity.nextStarted(): Intent {
    var started: Intent? = null
    waitFor { shadowOf(this).nextStartedActivity?.also { started = it } != null }
    return started!!
}

/**
 * A browser for http and https links, so links and the sign-in page have one to open (AppAuth
 * reads its signatures, and picks its browser when the app starts).
 */
fun installBrowser() {
    val browser = ComponentName("org.example.browser", "org.example.browser.Main")
    shadowOf(context.packageManager).apply {
        installPackage(PackageInfo().apply { packageName = browser.packageName; signatures = arrayOf(Signature(byteArrayOf(1))) })
        addActivityIfNotPresent(browser)
        addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
            addDataScheme("https")
        })
    }
}

/** The customer signs in on this device, with an account of [subscription] (or [account]). */
fun signIn(subscription: String = "active", account: AccountStandIn.Account = AccountStandIn.Account(subscription)) {
    AccountStandIn.accounts[SignInStandIn.EMAIL] = account
    service<OAuthService>().signInOnDevice()
    service<CustomerService>().status().await { it.isPresent }
}
