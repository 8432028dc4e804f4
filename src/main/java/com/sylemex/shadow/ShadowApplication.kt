/*
 * Boots dependency injection and then sets up crash reporting, logging, lifecycle observation and
 * a global RxJava error handler, all in onCreate. The service fields resolve from Koin only on
 * first read, so startKoin must run before any of them is touched. Sentry tags events with the
 * current customer's uuid as it changes and attaches two files from filesDir to each outgoing
 * event. Startup also removes dynamic shortcuts, logs device info and resets one preference flag.
 */
package com.sylemex.shadow

import android.app.Application
import android.util.Log
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.lifecycle.ProcessLifecycleOwner
import app.di.AppServicesModule
import app.di.ConfigModule
import app.di.DependencyModules
import app.di.DeviceModule
import app.di.DisplayModule
import app.di.InputModule
import app.di.NetworkModule
import app.util2.SystemInfoProvider
import com.sylemex.shadow.core.api.service.customer.CustomerService
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.display.InternalDisplayManager
import com.sylemex.shadow.core.logger.FileTree
import com.sylemex.shadow.core.logger.OpenTelemetryTree
import com.sylemex.shadow.core.modules.AnalyticsModule
import com.sylemex.shadow.core.modules.ApiCbpModule
import com.sylemex.shadow.core.modules.ApiCommonModule
import com.sylemex.shadow.core.modules.CommonNetworkModule
import com.sylemex.shadow.core.modules.CommonServicesModule
import com.sylemex.shadow.core.modules.CommonSystemModule
import com.sylemex.shadow.core.modules.GsonModule
import com.sylemex.shadow.core.modules.LifecycleModule
import com.sylemex.shadow.core.modules.OkHttpModule
import com.sylemex.shadow.core.modules.PreferencesModule
import com.sylemex.shadow.core.utils.AppLifecycleObserver
import com.sylemex.shadow.core.utils.ApplicationConfiguration
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.sentry.Attachment
import io.sentry.Hint
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.android.timber.SentryTimberIntegration
import io.sentry.protocol.User
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import timber.log.Timber
import java.io.IOException
import io.reactivex.rxjava3.exceptions.UndeliverableException
import net.openid.appauth.AuthorizationException

class ShadowApplication : Application() {

    /**
     * Each service field is fetched from Koin on first read and then cached; SYNCHRONIZED keeps
     * the main thread and the io thread from resolving it twice.
     */
    private val lifecycleObserver: AppLifecycleObserver by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        inject<AppLifecycleObserver>().value
    }

    private val customerService: CustomerService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        inject<CustomerService>().value
    }

    private val preferencesService: PreferencesService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        inject<PreferencesService>().value
    }

    private val displayManager: InternalDisplayManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        inject<InternalDisplayManager>().value
    }

    private val configuration: ApplicationConfiguration by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        inject<ApplicationConfiguration>().value
    }

    override fun onCreate() {
        super.onCreate()

        // Register all dependency modules with Koin
        startKoin {
            androidContext(this@ShadowApplication)
            modules(
                AppServicesModule.module + ApiCommonModule.modules + ApiCbpModule.modules +
                    GsonModule.modules + CommonNetworkModule.modules + DisplayModule.getModule() +
                    OkHttpModule.modules + PreferencesModule.modules + CommonServicesModule.modules +
                    DeviceModule.module + InputModule.module + CommonSystemModule.modules +
                    NetworkModule.module + AnalyticsModule.modules + LifecycleModule.modules +
                    ConfigModule.getModule() + DependencyModules.module
            )
        }

        // initSentry reads configuration, which is the first lazy injection, so it can only run
        // after startKoin.
        initSentry()

        // Timber sends every log call to all planted trees, so enabling several flags delivers
        // each message to each enabled tree.
        if (configuration.getEnableDebugLogging()) {
            Timber.plant(Timber.DebugTree())
        }

        if (configuration.getEnableFileLogging()) {
            Timber.plant(FileTree(this, Log.INFO))
        }

        if (configuration.getEnableOpenTelemetry()) {
            Timber.plant(OpenTelemetryTree(this, Log.INFO, customerService))
        }

        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
        installRxErrorHandler()

        clearDynamicShortcuts()

        logDiagnostics()

        disableGapFallbackIpv4()
    }

    private fun initSentry() {
        // When Sentry is off, the customer subscription below is skipped as well.
        if (!configuration.enableSentry) return

        SentryAndroid.init(this) { configureSentry(this, it) }

        // Each status emission replaces the scope user; an empty optional or a null uuid sets the
        // user to null and clears the identity.
        customerService
            .status()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe { optionalCustomer ->
                Sentry.configureScope { scope ->
                    scope.user = optionalCustomer.get()?.uuid
                        ?.let { uuid -> User().apply { setId(uuid) } }
                }
            }
    }

    private fun configureSentry(
        application: ShadowApplication,
        options: SentryAndroidOptions
    ) {
        options.environment = application.preferencesService.shadowEnvironment
        // FATAL is the minimum level for Timber logs to become Sentry events, and WARNING is the
        // minimum for breadcrumbs, so a Timber.e call only becomes a breadcrumb.
        options.addIntegration(SentryTimberIntegration(SentryLevel.FATAL, SentryLevel.WARNING))
        options.setBeforeSend { event, hint ->
            attachLogHints(application, event, hint)
        }
    }

    private fun attachLogHints(
        application: ShadowApplication,
        event: SentryEvent,
        hint: Hint
    ): SentryEvent {
        // Files are attached by path, and the event is returned unchanged so beforeSend never
        // drops it.
        hint.addAttachment(Attachment("${application.filesDir}/logcat"))
        hint.addAttachment(Attachment("${application.filesDir}/logs"))
        return event
    }

    private fun logDiagnostics() {
        val systemInfoProvider = SystemInfoProvider(this, displayManager)
        // Logged at error level so it passes the Log.INFO trees; under the Sentry levels above it
        // is a breadcrumb, not an event.
        Timber.e(systemInfoProvider.buildDeviceInfo())
    }

    private fun clearDynamicShortcuts() {
        ShortcutManagerCompat.removeAllDynamicShortcuts(applicationContext)
    }

    private fun disableGapFallbackIpv4() {
        // Runs on every start, so a true value from an earlier session is reset to false.
        preferencesService.gapFallbackIpv4 = false
    }

    private fun installRxErrorHandler() {
        RxJavaPlugins.setErrorHandler { throwable ->
            val originalThrowable = if (throwable is UndeliverableException) {
                throwable.cause
            } else {
                throwable
            }

            // IOException and InterruptedException are ignored. An AuthorizationException is
            // ignored only when its cause is an InterruptedException; otherwise it falls through
            // to the debug log below.
            when (originalThrowable) {
                is IOException -> {
                    return@setErrorHandler
                }

                is InterruptedException -> {
                    return@setErrorHandler
                }

                is AuthorizationException -> {
                    if (originalThrowable.cause is InterruptedException) return@setErrorHandler
                }
            }

            // Null-pointer, illegal-argument and illegal-state errors are rethrown wrapped, so
            // they escape the handler and reach the thread's uncaught exception handler. Every
            // other error is only logged at debug level.
            when (originalThrowable) {
                is NullPointerException,
                is IllegalArgumentException,
                -> throw Exception(originalThrowable)

                is IllegalStateException -> throw Exception(originalThrowable)

                else -> {
                    Timber.d(originalThrowable, "Undeliverable exception received")
                }
            }
        }
    }

}
