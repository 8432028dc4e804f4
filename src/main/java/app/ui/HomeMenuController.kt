/*
 * Drives a side menu that widens when any of its four items gains focus and narrows when focus
 * moves elsewhere, animating the width change with a constraint transition. The init block wires
 * the click listeners and the focus listener, then forces the collapsed state. Callers only plug
 * in the left, right and settings actions. These are read at click time, so they can be set after
 * construction. Every expand or collapse request also logs a screen tag to analytics.
 */
package app.ui

import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import app.R
import com.sylemex.shadow.core.api.service.analytics.Analytics
import app.ui.binding.FocusableMenuLayoutBinding
import com.sylemex.shadow.common.widget.view.FocusAwareConstraintLayout
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class HomeMenuController(private val binding: FocusableMenuLayoutBinding) : KoinComponent {
    private val analytics: Analytics by inject()

    /**
     * Read lazily from the dimension resources and truncated to whole pixels by toInt(); the
     * collapse in init already reads collapsedWidth.
     */
    private val expandedWidth: Int by lazy {
        binding.root.resources.getDimension(R.dimen.menu_expanded_width).toInt()
    }
    private val collapsedWidth: Int by lazy {
        binding.root.resources.getDimension(R.dimen.menu_collapsed_width).toInt()
    }

    /**
     * Starts true so that the updateMenu(false) call in init sees a change and really applies the
     * collapsed layout.
     */
    private var menuExpanded: Boolean = true
    private var onClickLeft: () -> Unit = {}
    private var onClickRight: () -> Unit = {}
    private var onClickSettings: () -> Unit = {}

    init {
        // These lambdas read the callback fields on each click, so callbacks set later through the
        // setters still take effect; the third item triggers the left action and the first item
        // the right one.
        binding.thirdMenuItem?.setOnClickListener { onClickLeft() }
        binding.firstMenuItem?.setOnClickListener { onClickRight() }
        binding.secondMenuItem?.isActivated = true

        // The menu stays expanded while any of its items holds the focus
        binding.root.onChildFocusChangeListener = FocusAwareConstraintLayout.OnChildFocusChangeListener { view, _ ->
            val state = view?.id == binding.secondMenuItem?.id ||
                view?.id == binding.fourthMenuItem?.id ||
                view?.id == binding.firstMenuItem?.id ||
                view?.id == binding.thirdMenuItem?.id
            setExpandedState(state)
        }

        updateMenu(false)

        binding.secondMenuItem?.setOnClickListener { onClickCollapse() }
        binding.fourthMenuItem?.setOnClickListener { onClickSettings() }
    }

    private fun onClickCollapse() = updateMenu(false)

    private fun onClickSettings() {
        analytics.log(Analytics.Home.Settings())
        onClickSettings.invoke()
    }

    fun setOnClickLeftCallback(callback: () -> Unit) {
        onClickLeft = callback
    }

    fun setOnClickRightCallback(callback: () -> Unit) {
        onClickRight = callback
    }

    fun setOnClickSettingsCallback(callback: () -> Unit) {
        onClickSettings = callback
    }

    private fun setExpandedState(expanded: Boolean) = updateMenu(expanded)

    private fun updateMenu(expand: Boolean) {
        // The tag is logged on every call, even when the menu already has the requested state, so
        // each focus move between items logs HOME_MENU again.
        analytics.logScreen(if (expand) Analytics.ScreenTag.HOME_MENU else Analytics.ScreenTag.HOME)

        // Acts only when the requested state differs from menuExpanded; for example, expand=true
        // while already expanded skips the whole transition.
        if ((expand && !menuExpanded) || (!expand && menuExpanded)) {
            val root = binding.root
            // beginDelayedTransition must run before the constraints change, so that the 150 ms
            // AutoTransition animates the width set by applyTo.
            TransitionManager.beginDelayedTransition(root, AutoTransition().apply {
                duration = MENU_ANIM_DURATION.toLong()
            })
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.root)
            constraintSet.constrainWidth(
                R.id.menu_layout,
                if (expand) expandedWidth else collapsedWidth
            )
            constraintSet.applyTo(binding.root)
            binding.secondMenuItem?.setCollapsed(!expand)
            binding.fourthMenuItem?.setCollapsed(!expand)
            binding.firstMenuItem?.setCollapsed(!expand)
            binding.thirdMenuItem?.setCollapsed(!expand)
            // INVISIBLE rather than GONE keeps the divider's space in the layout while collapsed.
            binding.divider?.visibility = if (expand) View.VISIBLE else View.INVISIBLE
            menuExpanded = expand
        }
    }

    private companion object {
        const val MENU_ANIM_DURATION = 150
    }
}
