/*
 * Binds the system InputManager and TelephonyManager as singletons and declares factories for the
 * input handlers, most of which need a callback or listener passed as a Koin parameter when
 * requested. Each handler factory resolves its remaining constructor arguments with get(). The
 * mappers and gesture handlers are created fresh inside each factory, so no two handlers share
 * one.
 */
package app.di

import android.content.Context
import android.hardware.input.InputManager
import android.telephony.TelephonyManager
import app.gesture.ButtonEventMapper
import app.gesture.GestureEvent
import app.gesture.GestureHandler
import app.gesture.MouseEvent
import app.gesture.MouseMotionMapper
import app.gesture.TrackpadEvent
import app.gesture.TrackpadGestureHandler
import app.gesture.WheelMapper
import app.input2.GamepadInputHandler
import app.input2.KeyboardInput
import app.input2.MouseEventHandler
import app.input2.TouchInputHandler
import app.input2.TouchpadInputHandler
import app.input2.TrackpadInputHandler
import app.input2.TwoFingerTapDetector
import app.input2.ZoomInputHandler
import app.mapping.InputMapper
import org.koin.core.module.Module
import org.koin.dsl.module

internal object InputModule {
    val module: Module = module {
        // The cast fails if the lookup returns null or another type, and being a single, every
        // handler that asks receives this same InputManager.
        single { get<Context>().getSystemService(Context.INPUT_SERVICE) as InputManager }
        single { get<Context>().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager }

        // Input handlers keep per-stream state, so each caller gets its own, built around the
        // callback or listener it passes as parameter.
        factory { (listener: ZoomInputHandler.MatrixListener) -> ZoomInputHandler(get(), get(), listener) }
        factory { (callback: TwoFingerTapDetector.TapCallback) -> TwoFingerTapDetector(callback) }
        // The GestureHandler is built around this caller's lambda, so gestures from this
        // TouchInputHandler reach only that caller.
        factory { (onGesture: (GestureEvent) -> Unit) -> TouchInputHandler(get(), GestureHandler(onGesture)) }
        // Mouse and touchpad handlers each get their own MouseMotionMapper and ButtonEventMapper,
        // so no mapper instance is shared between handlers.
        factory { (onMouseEvent: (MouseEvent) -> Unit) ->
            MouseEventHandler(MouseMotionMapper(get()), WheelMapper(), ButtonEventMapper(), onMouseEvent)
        }
        factory { (onMouseEvent: (MouseEvent) -> Unit) ->
            TouchpadInputHandler(get(), MouseMotionMapper(get()), ButtonEventMapper(), onMouseEvent)
        }
        factory { (onTrackpadEvent: (TrackpadEvent) -> Unit) -> TrackpadInputHandler(get(), TrackpadGestureHandler(onTrackpadEvent)) }
        // Keyboard and gamepad handlers take no parameters but are still factories, so every
        // request yields a new instance.
        factory { KeyboardInput() }
        factory { GamepadInputHandler() }
        // Unlike the handlers, a single InputMapper serves every caller.
        single { InputMapper() }
    }
}
