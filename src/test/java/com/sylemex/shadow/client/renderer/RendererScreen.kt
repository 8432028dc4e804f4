package com.sylemex.shadow.client.renderer

import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import app.R
import app.signIn
import com.sylemex.shadow.client.base.model.ShadowClientFinishReason
import com.sylemex.shadow.gamepad.view.widget.GamepadView
import com.sylemex.shadow.home.HomeActivity
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.server.AccountStandIn
import standin.server.DirectoryStandIn
import standin.server.GapStandIn
import standin.server.IssuedTokens
import standin.server.LogStandIn
import java.time.Duration

/** The app's own graph, over the stand-in servers, with a signed-in customer. */
fun rendererGraph(): Koin {
    IssuedTokens.start()
    DirectoryStandIn.start()
    AccountStandIn.start()
    GapStandIn.start()
    LogStandIn.start()
    return GlobalContext.get().apply { signIn() }
}

/** Opens the streaming screen from Home's start button, with the Intent Home starts it by. */
fun openRenderer(): ActivityController<RendererActivity> {
    // Activity contexts, as a device gives: both screens read their own display.
    System.setProperty("robolectric.createActivityContexts", "true")
    try {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.heading).performClick()
        return Robolectric.buildActivity(RendererActivity::class.java, shadowOf(home).nextStartedActivityForResult.intent).setup()
    } finally {
        System.clearProperty("robolectric.createActivityContexts")
    }
}

/** The virtual gamepad's control that the layout places with these margins from the right and bottom, in px. */
fun GamepadView.control(marginRight: Int, marginBottom: Int): View =
    children.first { (it.layoutParams as ViewGroup.MarginLayoutParams).run { rightMargin == marginRight && bottomMargin == marginBottom } }

fun settle(ms: Long = 0) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Why the screen finished, and the error code it gave, as Home reads them. */
fun RendererActivity.finishedWith(): Pair<ShadowClientFinishReason?, String?> {
    val result = shadowOf(this).resultIntent
    return result?.getSerializableExtra("result_key_reason") as ShadowClientFinishReason? to result?.getStringExtra("result_key_code")
}
