package com.sylemex.shadow.client.renderer

import android.app.Activity
import android.app.Application
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import app.overlay.OverlayViewModel
import app.renderer.RendererViewModel
import app.signIn
import app.startStreamingGraph
import com.sylemex.shadow.client.base.model.ShadowClientFinishReason
import com.sylemex.shadow.core.display.InternalDisplay
import com.sylemex.shadow.core.display.InternalDisplayManager
import com.sylemex.shadow.gamepad.view.widget.GamepadView
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.Koin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * The app's graph for the streaming screen, with its view models registered as DependencyModules
 * registers them, and a signed-in customer.
 */
fun rendererGraph(app: Application): Koin = startStreamingGraph(app).apply {
    loadModules(listOf(module {
        viewModel { parameters -> RendererViewModel(parameters.get(), parameters.get(), parameters.get(), parameters.get(), get()) }
        viewModel { OverlayViewModel(get()) }
    }))
    signIn()
}

/** Opens the streaming screen as Home does, on the primary display, from the Intent it builds. */
fun Koin.openRenderer(isPip: Boolean = false): ActivityController<RendererActivity> {
    // An activity context, as a device gives: the screen reads its own display.
    System.setProperty("robolectric.createActivityContexts", "true")
    val home = Robolectric.buildActivity(Activity::class.java).setup().get()
    RendererActivity.startForResult(home, get<InternalDisplayManager>().getSystemDisplayId(InternalDisplay.PRIMARY), isPip)
    return Robolectric.buildActivity(RendererActivity::class.java, shadowOf(home).nextStartedActivityForResult.intent).setup()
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
