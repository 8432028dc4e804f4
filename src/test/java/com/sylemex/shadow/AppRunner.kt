package com.sylemex.shadow

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.AccountStandIn
import standin.server.DirectoryStandIn
import standin.server.GapStandIn
import standin.server.IssuedTokens
import standin.server.LogStandIn

/**
 * The program as its users start it, with Robolectric as its host and the stand-ins of stubs/ as
 * its servers: the application, then the manifest's launcher activity and each screen it asks
 * for, as the system would start them; prints the screen that opened and its visible texts. Not a
 * test: `mvn test` runs it only when named (README, "Start").
 */
@RunWith(RobolectricTestRunner::class)
class AppRunner {

    @Test
    fun start() {
        IssuedTokens.start()
        DirectoryStandIn.start()
        AccountStandIn.start()
        GapStandIn.start()
        LogStandIn.start()
        val app: Application = ApplicationProvider.getApplicationContext()
        var next: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        if (next == null) return println("The manifest names no launcher activity.")
        var screen: Activity? = null
        val end = System.currentTimeMillis() + 10_000
        while (next != null) {
            val name = next.component!!.className
            val type = runCatching { Class.forName(name).asSubclass(Activity::class.java) }.getOrNull()
                ?: return println("$name is not built yet.")
            screen = Robolectric.buildActivity(type, next).setup().get()
            next = null
            while (next == null && System.currentTimeMillis() < end) {
                shadowOf(getMainLooper()).idle()
                Thread.sleep(50)
                next = shadowOf(screen).nextStartedActivity
            }
        }
        println("Screen: ${screen!!.javaClass.name}")
        texts(screen.window.decorView).forEach { println("  $it") }
    }

    private fun texts(view: View): List<CharSequence> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
