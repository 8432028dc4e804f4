/*
 * Shows an on-screen gamepad and turns touches on it into calls on a ControllerEventListener. It
 * loads a layout asset named by a preference, builds one child view per control and adds those
 * views as children. The layout loads once during construction and again whenever the preference
 * stream reports the layout key, and each load removes the old children first. Each control name
 * is resolved against five enums, and the enum type decides which touch or move handler its view
 * gets. The preference subscription lives in a CompositeDisposable that is cleared when the view
 * is detached.
 */
package com.sylemex.shadow.gamepad.view.widget

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.gamepad.layout.GamepadLayoutBuilder
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import app.joystick.DynamicJoystick
import controls.GamepadButton
import controls.GamepadStick
import controls.GamepadTrigger
import gamepad.ControllerEventListener
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import key.DpadKey
import key.GroupKey
import layout.LayoutLoader
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class GamepadView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), KoinComponent {

    /**
     * Stays null until setActionListener is called. Every handler calls it through ?., so touches
     * before then still update pressed state and haptics but report nothing.
     */
    private var actionListener: ControllerEventListener? = null

    private var layoutName: String? = null
    private val layoutLoader = LayoutLoader()
    private val gamepadResources = GamepadLayoutBuilder(context, resources)
    private val preferencesService: PreferencesService by inject()

    private val disposables = CompositeDisposable()
    /**
     * Replaced at the end of each loadLayout that finds a layout. Its iteration order is the order
     * in which the views were added.
     */
    private var layoutViews: LinkedHashMap<Enum<*>, View>? = null

    init {
        // Lets children draw outside this layout's bounds instead of being cut off at its edge.
        clipChildren = false
        layoutName = preferencesService.virtualGamepadLayout
        // The asset name is the preference value plus .json; for example, a value of default loads
        // default.json.
        this.loadLayout(layoutName + ".json")

        // subscribeOn only picks the thread that sets up the subscription. The handler runs on
        // whichever thread emits each key.
        val subscription = preferencesService.preferenceChange.subscribeOn(Schedulers.io())
                .subscribe { preferenceKey ->
                    when (preferenceKey) {
                        // Only this key reloads. It rereads the preference and replaces every
                        // control view.
                        PreferencesService.Keys.VIRTUAL_GAMEPAD_LAYOUT -> {
                            layoutName = preferencesService.virtualGamepadLayout
                            this.loadLayout(layoutName + ".json")
                        }
                        else -> {
                            // Do nothing
                        }
                    }
                }
        // Kept here so onDetachedFromWindow can dispose of it.
        subscription.addTo(disposables)
    }

    // Looks the name up in each control enum in turn
    private fun resolveKey(key: String): Enum<*> {
        // The first match wins, so a name present in two enums resolves to the earlier one, for
        // example GamepadButton before DpadKey.
        for (k in GamepadButton.values()) {
            if (k.name == key) {
                return k
            }
        }

        for (k in GamepadTrigger.values()) {
            if (k.name == key) {
                return k
            }
        }

        for (k in GamepadStick.values()) {
            if (k.name == key) {
                return k
            }
        }

        for (k in DpadKey.values()) {
            if (k.name == key) {
                return k
            }
        }

        for (k in GroupKey.values()) {
            if (k.name == key) {
                return k
            }
        }
        // The exception propagates out of loadLayout, which by then has already removed the
        // previous children.
        throw IllegalArgumentException("Invalid key $key")
    }

    private fun setupButtonListener(view: View, type: GamepadButton) {
        view.setOnTouchListener { v: View, motionEvent: MotionEvent ->
            return@setOnTouchListener handleButtonTouch(type, v, motionEvent)
        }
    }

    private fun handleButtonTouch(type: GamepadButton, view: View, event: MotionEvent): Boolean {
        // Only DOWN, UP and CANCEL reach the listener, CANCEL as a release. Other actions are
        // still consumed, so this view keeps getting the rest of the gesture.
        if (event.action != MotionEvent.ACTION_DOWN
                && event.action != MotionEvent.ACTION_UP
                && event.action != MotionEvent.ACTION_CANCEL) {
            return true
        }
        if (event.action == MotionEvent.ACTION_DOWN) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }
        // The pressed flag is true only on DOWN, so UP and CANCEL both clear it, and the listener
        // receives the same flag.
        view.isPressed = event.action == MotionEvent.ACTION_DOWN
        actionListener?.onButton(type, event.action == MotionEvent.ACTION_DOWN)
        return true
    }

    private fun setupDpadActionListener(view: View) {
        view.setOnTouchListener { v: View, motionEvent: MotionEvent ->
            return@setOnTouchListener handleDpadTouch(view, v, motionEvent)
        }
    }

    /**
     * dpadView and view are the same view here, because setupDpadActionListener passes the view
     * its listener is attached to.
     */
    private fun handleDpadTouch(dpadView: View, view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }
        // The listener receives a direction on every event, including MOVE, and (0, 0) on UP or
        // CANCEL.
        var xDirection = 0
        var yDirection = 0
        // Regions overlap at the corners, so a touch there adds two directions. On a 90x90 pad,
        // the point (80, 10) is in both the top and the right thirds, giving (1, -1). A point in
        // the centre, such as (45, 45), matches no region, reports (0, 0) and leaves isPressed
        // unchanged.
        if (event.action != MotionEvent.ACTION_UP && event.action != MotionEvent.ACTION_CANCEL) {
            // Top, right, bottom and left thirds of the pad, each with its direction
            val touchableRegions = listOf(
                    Rect(0, 0, dpadView.width, dpadView.height / 3) to Point(0, -1),
                    Rect(dpadView.width / 3 * 2, 0, dpadView.width, dpadView.height) to Point(1, 0),
                    Rect(0, dpadView.height / 3 * 2, dpadView.width, dpadView.height) to Point(0, 1),
                    Rect(0, 0, dpadView.width / 3, dpadView.height) to Point(-1, 0)
            )
            for ((r, p) in touchableRegions) {
                if (r.contains(event.x.toInt(), event.y.toInt())) {
                    xDirection += p.x
                    yDirection += p.y
                    view.isPressed = true
                }
            }
        }
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            view.isPressed = false
        }
        actionListener?.onHat(xDirection, yDirection)
        return true
    }

    /**
     * Group views consume every touch without reporting anything, so their touches never reach the
     * views beneath them.
     */
    private fun setupGroupActionListener(view: View) {
        view.setOnTouchListener { view, event -> consumeTouch(view, event) }
    }

    private fun consumeTouch(view: View, event: MotionEvent): Boolean {
        return true
    }

    private fun setupTriggerListener(view: View, type: GamepadTrigger) {
        view.setOnTouchListener { v: View, motionEvent: MotionEvent ->
            return@setOnTouchListener handleTriggerTouch(view, type, v, motionEvent)
        }
    }

    /**
     * The trigger reports only 1.0 on DOWN and 0.0 on UP or CANCEL, with no values in between.
     * MOVE events are consumed without a report.
     */
    private fun handleTriggerTouch(triggerView: View, type: GamepadTrigger, view: View, event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_DOWN
                && event.action != MotionEvent.ACTION_UP
                && event.action != MotionEvent.ACTION_CANCEL) {
            return true
        }
        if (event.action == MotionEvent.ACTION_DOWN) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }
        triggerView.isPressed = event.action == MotionEvent.ACTION_DOWN
        val value = if (event.action == MotionEvent.ACTION_DOWN) 1.0f else 0.0f
        actionListener?.onTrigger(type, value)
        return true
    }

    /**
     * The view must be a DynamicJoystick, or the cast throws ClassCastException. Example: angle 90
     * and strength 50 give strengthPercent 0.5, x close to 0 and y 0.5, with the sign of y taken
     * from the joystick's angle unchanged.
     */
    private fun setupJoystickListener(view: View, stick: GamepadStick) {
        (view as DynamicJoystick).setOnMoveListener { angle, strength ->
            val strengthPercent = strength / 100.toFloat()
            val x = strengthPercent * Math.cos(Math.toRadians(angle.toDouble()))
            val y = strengthPercent * Math.sin(Math.toRadians(angle.toDouble()))
            actionListener?.onStick(stick, x.toFloat(), y.toFloat())
        }
    }

    /**
     * Every key comes from resolveKey, so one branch always applies. All DpadKey views share one
     * handler, as do all GroupKey views, whatever the constant.
     */
    private fun setupControlsActionListener(viewMap: Map<Enum<*>, View>) {
        viewMap.forEach {
            when (val key = it.key) {
                is GamepadButton -> setupButtonListener(it.value, key)
                is GamepadTrigger -> setupTriggerListener(it.value, key)
                is GamepadStick -> setupJoystickListener(it.value, key)
                is DpadKey -> setupDpadActionListener(it.value)
                is GroupKey -> setupGroupActionListener(it.value)
            }
        }
    }

    /**
     * The steps run in order: old children are removed, the layout is parsed and built, keys are
     * resolved, views are added, listeners are attached, and only then is layoutViews replaced. If
     * LayoutLoader returns null, the method stops with no children left.
     */
    fun loadLayout(layoutFile: String) {
        removeAllViewsInLayout()
        val layout = layoutLoader.loadLayout(resources.assets, layoutFile) ?: return
        val vieMap = gamepadResources.buildViewMap(layout)
        val newViewMap = LinkedHashMap<Enum<*>, View>(vieMap.size)
        // The LinkedHashMap keeps the order from buildViewMap, so later entries are added later
        // and drawn on top. If two names resolve to the same enum, the later view replaces the
        // earlier one in the map.
        vieMap.entries.associateTo(newViewMap) { resolveKey(it.key) to it.value }
        newViewMap.entries.forEach {
            addView(it.value)
        }
        setupControlsActionListener(newViewMap)
        layoutViews = newViewMap
    }

    override fun onDetachedFromWindow() {
        // Disposing the preference subscription here means layout changes are no longer applied
        // after the view is detached.
        disposables.clear()
        super.onDetachedFromWindow()
    }

    /**
     * Replaces any earlier listener. The handlers read this field on every event, so the new
     * listener takes effect with the next touch.
     */
    fun setActionListener(listener: ControllerEventListener) {
        actionListener = listener
    }
}
