package testing

import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.arch.core.internal.FastSafeIterableMap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.sylemex.shadow.ShadowApplication
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.oauth.models.OAuthStatus
import com.sylemex.shadow.core.await
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import standin.nativeclient.NativeClientStandIn
import standin.server.IssuedTokens
import standin.server.LogCollectorStandIn
import standin.server.StandInServer
import timber.log.Timber

/**
 * Each test's ShadowApplication starts as the app does with its sign-in service up (the sign-in
 * stand-in): the last test's Koin graph, Timber trees and native-client records go first, and
 * onCreate returns once the start-up sign-in check has ended (signed out, which clears the
 * preferences), so that a test begins after it instead of racing it. The process's lifecycle,
 * which outlives each test's application, starts afresh: no observer, no screen started; then,
 * as Android does and Robolectric does not, the manifest's content providers start. A
 * Robolectric shadow, registered in
 * src/test/resources/robolectric.properties.
 */
@Implements(ShadowApplication::class, isInAndroidSdk = false)
class AppStart : org.robolectric.shadows.ShadowApplication() {

    @RealObject
    private lateinit var app: ShadowApplication

    @Implementation
    protected fun onCreate() {
        stopKoin()
        Timber.uprootAll()
        NativeClientStandIn.reset()
        IssuedTokens.start()
        StandInServer.start()
        LogCollectorStandIn.start()
        val process = ProcessLifecycleOwner.get()
        listOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true)
            .forEach { (field, value) -> ReflectionHelpers.setField(process, field, value) }
        ReflectionHelpers.setField(process.lifecycle, "mObserverMap", FastSafeIterableMap<Any, Any>())
        (process.lifecycle as LifecycleRegistry).currentState = Lifecycle.State.CREATED
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java), it.authority)
        }
        reflector(Real::class.java, app).onCreate()
        GlobalContext.get().get<OAuthService>().status().await { it is OAuthStatus.Disconnected || it is OAuthStatus.Authenticated }
    }

    @ForType(ShadowApplication::class)
    private interface Real {
        @Direct
        fun onCreate()
    }
}
