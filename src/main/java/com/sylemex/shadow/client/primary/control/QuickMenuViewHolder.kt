/*
 * Drives a side quick menu and its shortcuts sub menu inside one constraint layout, widening or
 * narrowing each panel with short automatic transitions. Focus listeners on the container and on
 * the menu decide when to expand the menu or swap to the sub menu. Menu item clicks mostly call
 * the public request callbacks, while the shortcuts item opens the sub menu. Two flags track each
 * panel's open state, so repeated open or close calls do nothing, and opening the main menu also
 * closes the sub menu. The holder starts with the menu open and the sub menu closed.
 */
package com.sylemex.shadow.client.primary.control

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.sylemex.shadow.ViewIds.container_quick_menu
import com.sylemex.shadow.ViewIds.quick_menu
import com.sylemex.shadow.ViewIds.quick_menu_keyboard
import com.sylemex.shadow.ViewIds.quick_menu_main
import com.sylemex.shadow.ViewIds.quick_menu_power
import com.sylemex.shadow.ViewIds.quick_menu_quitgame
import com.sylemex.shadow.ViewIds.quick_menu_restart
import com.sylemex.shadow.ViewIds.quick_menu_resume
import com.sylemex.shadow.ViewIds.quick_menu_settings
import com.sylemex.shadow.ViewIds.quick_menu_shortcuts
import com.sylemex.shadow.ViewIds.quick_menu_title
import com.sylemex.shadow.ViewIds.quick_sub_menu
import com.sylemex.shadow.ViewIds.shortcuts_menu_recycler_view
import com.sylemex.shadow.common.service.analytics.Analytics
import com.sylemex.shadow.common.widget.view.CompoundMenuItem
import com.sylemex.shadow.common.widget.view.FocusAwareConstraintLayout
import com.sylemex.shadow.common.widget.view.FocusAwareRecyclerView
import com.sylemex.shadowcloudgaming.R
import org.koin.core.KoinComponent

/**
 * Each view is looked up through findViewById on the passed layout, so that layout must contain
 * every quick menu id used here for these lookups to succeed.
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
class QuickMenuViewHolder(private val view: ConstraintLayout):
    KoinComponent {
    private val scope = getKoin().rootScope
    /**
     * Resolved lazily from the root Koin scope and first used when the sub menu opens or closes.
     */
    private val analytics: Analytics by lazy { scope.get() }
    /**
     * Starts false so the setMenuOpen(true) call in init passes the change guard and runs the
     * opening animation.
     */
    private var isMenuOpened = false
    private var isSubMenuOpened = false
    /**
     * Id of the last child focused inside the quick menu, written by the menu's focus listener and
     * read when focus reaches the sub menu; it stays null until an item gains focus.
     */
    private var menuItemFocused: Int? = null

    /**
     * getDimension returns float pixels and toInt truncates, so 240.75 px becomes 240; being lazy,
     * each width is read from resources only on first use.
     */
    private val menuOpenedWidth by lazy {
        view.context.resources.getDimension(R.dimen.home_menu_opened_width).toInt()
    }

    private val menuClosedWidth by lazy {
        view.context.resources.getDimension(R.dimen.home_menu_closed_width).toInt()
    }

    private val submenuOpenedWidth by lazy {
        view.context.resources.getDimension(R.dimen.home_submenu_opened_width).toInt()
    }

    private val submenuClosedWidth by lazy {
        view.context.resources.getDimension(R.dimen.home_submenu_closed_width).toInt()
    }

    init {
        // Focus landing anywhere in the menu column expands it, which also closes the sub menu
        // through setMenuOpen.
        view.findViewById<FocusAwareConstraintLayout>(container_quick_menu).setOnChildFocusChangeListener(object : FocusAwareConstraintLayout.OnChildFocusChangeListener {
            override fun onChildFocus(child: View?, focused: View?) {
                if (child?.id == R.id.quick_menu) {
                    setMenuOpen(true)
                } else if (child?.id == R.id.quick_sub_menu) {
                    // The sub menu only takes over when focus comes from the shortcuts entry
                    when (menuItemFocused) {
                        // The sub menu opens before the menu collapses, and collapsing does not
                        // touch the sub menu, so the sub menu ends wide and the menu narrow.
                        R.id.quick_menu_shortcuts -> {
                            setSubMenuOpen(true)
                            setMenuOpen(false)
                        }
                    }
                }
            }

        })
        view.findViewById<FocusAwareConstraintLayout>(quick_menu).setOnChildFocusChangeListener(object : FocusAwareConstraintLayout.OnChildFocusChangeListener {
            override fun onChildFocus(child: View?, focused: View?) {
                // Records which menu item holds focus so the container listener can tell whether
                // focus moved over from the shortcuts entry.
                menuItemFocused = child?.id ?: null
            }

        })

        view.findViewById<CompoundMenuItem>(quick_menu_main).setOnClickListener {
            // Collapses the menu before handing control to the home callback.
            setMenuOpen(false)
            homeRequest.invoke()
        }

        view.findViewById<CompoundMenuItem>(quick_menu_settings).setOnClickListener {
            settingsRequest.invoke()
        }

        view.findViewById<CompoundMenuItem>(quick_menu_resume).setOnClickListener {
            resumeRequest.invoke()
        }

        view.findViewById<CompoundMenuItem>(quick_menu_keyboard).setOnClickListener {
            keyboardRequest.invoke()
        }

        view.findViewById<CompoundMenuItem>(quick_menu_shortcuts).setOnClickListener {
            // Marks the shortcuts item selected while its sub menu is open; setSubMenuOpen(false)
            // clears the mark.
            view.findViewById<CompoundMenuItem>(quick_menu_shortcuts).isSelected = true
            setSubMenuOpen(true)
            setMenuOpen(false)
        }

        view.findViewById<CompoundMenuItem>(quick_menu_quitgame).setOnClickListener {
            quitgameRequest.invoke()
        }

        view.findViewById<CompoundMenuItem>(quick_menu_restart).setOnClickListener {
            restartRequest.invoke()
        }

        view.findViewById<CompoundMenuItem>(quick_menu_power).setOnClickListener {
            shutdownRequest.invoke()
        }

        // Opens the menu at construction; the following sub menu call is a no-op on this first run
        // because its flag already starts false.
        setMenuOpen(true)
        setSubMenuOpen(false)
    }

    /**
     * Declared after init, so these defaults are assigned once init finishes; the click listeners
     * read them only at click time, so callers may replace them any time after construction.
     */
    var resumeRequest = { }
    var homeRequest = { }
    var settingsRequest = { }
    var keyboardRequest = { }
    var restartRequest = { }
    var shutdownRequest = { }
    var quitgameRequest = { }

    fun setHeaderTitle(title: String) {
        view.findViewById<TextView>(quick_menu_title)
            .run {
                text = title
            }
    }

    /**
     * Makes the quit item visible; this class never hides it again.
     */
    fun showQuitGame() {
        view.findViewById<CompoundMenuItem>(quick_menu_quitgame).run {
            visibility = View.VISIBLE
        }
    }

    private fun setMenuOpen(isOpen: Boolean) {
        // Runs only when the requested state differs from isMenuOpened; for example,
        // setMenuOpen(true) on an open menu starts no transition and requests no focus.
        if (isOpen && !isMenuOpened || !isOpen && isMenuOpened) {
            val transitionSet = AutoTransition()
            // A 50 ms transition whose listener moves focus to the resume item once an opening
            // transition ends, so focus lands after the width has settled.
            transitionSet.duration = 50
            transitionSet.addListener(
                object : Transition.TransitionListener{
                    override fun onTransitionEnd(transition: Transition) {
                        if (isOpen) {
                            view.findViewById<CompoundMenuItem>(quick_menu_resume).requestFocus()
                        }
                    }

                    override fun onTransitionCancel(transition: Transition) {
                    }

                    override fun onTransitionPause(transition: Transition) {
                    }

                    override fun onTransitionResume(transition: Transition) {
                    }

                    override fun onTransitionStart(transition: Transition) {
                    }

                }
            )
            // Must come before the constraint and collapse changes below, because it captures the
            // current layout and animates whatever changes in the same frame.
            TransitionManager.beginDelayedTransition(
                view.findViewById(container_quick_menu), transitionSet
            )

            // Copies the container's current constraints, changes only the menu width and applies
            // them back, leaving the other children as they were.
            ConstraintSet().run {
                clone(view.findViewById<FocusAwareConstraintLayout>(container_quick_menu))
                constrainWidth(com.sylemex.shadowcloudgaming.R.id.quick_menu, if (isOpen) menuOpenedWidth else menuClosedWidth)
                applyTo(view.findViewById(container_quick_menu))
            }

            // Every menu item follows the panel: collapsed when narrow, expanded when wide.
            view.findViewById<CompoundMenuItem>(quick_menu_main).setCollapsed(!isOpen)
            view.findViewById<CompoundMenuItem>(quick_menu_settings).setCollapsed(!isOpen)
            view.findViewById<CompoundMenuItem>(quick_menu_resume).setCollapsed(!isOpen)
            view.findViewById<CompoundMenuItem>(quick_menu_keyboard).setCollapsed(!isOpen)
            view.findViewById<CompoundMenuItem>(quick_menu_shortcuts).setCollapsed(!isOpen)
            view.findViewById<CompoundMenuItem>(quick_menu_restart).setCollapsed(!isOpen)
            view.findViewById<CompoundMenuItem>(quick_menu_power).setCollapsed(!isOpen)
            view.findViewById<CompoundMenuItem>(quick_menu_quitgame).setCollapsed(!isOpen)

            // Opening the menu closes the sub menu and shows the title; closing leaves the title
            // as it is.
            if (isOpen) {
                setSubMenuOpen(false)
                view.findViewById<TextView>(quick_menu_title).visibility = View.VISIBLE
            }
            // The flag is written only after all the view changes have been made.
            isMenuOpened = isOpen
        }
    }

    private fun setSubMenuOpen(isOpen: Boolean) {
        if (isOpen && !isSubMenuOpened || !isOpen && isSubMenuOpened) {
            val transitionSet = AutoTransition()
            // A 100 ms transition: the list becomes visible when an opening transition starts, so
            // it shows while the sub menu widens, and focus moves into the sub menu once the
            // transition ends.
            transitionSet.duration = 100
            transitionSet.addListener(
                object : Transition.TransitionListener{
                    override fun onTransitionEnd(transition: Transition) {
                        if (isOpen) {
                            view.findViewById<ConstraintLayout>(quick_sub_menu).requestFocus()
                        }
                    }

                    override fun onTransitionCancel(transition: Transition) {
                    }

                    override fun onTransitionPause(transition: Transition) {
                    }

                    override fun onTransitionResume(transition: Transition) {
                    }

                    override fun onTransitionStart(transition: Transition) {
                        if (isOpen) {
                            view.findViewById<FocusAwareRecyclerView>(shortcuts_menu_recycler_view).visibility = View.VISIBLE
                        }
                    }

                }
            )
            TransitionManager.beginDelayedTransition(
                view.findViewById(container_quick_menu), transitionSet
            )

            ConstraintSet().run {
                clone(view.findViewById<FocusAwareConstraintLayout>(container_quick_menu))
                // Same clone, resize and apply steps as the menu, applied here to the sub menu
                // width.
                constrainWidth(com.sylemex.shadowcloudgaming.R.id.quick_sub_menu, if (isOpen) submenuOpenedWidth else submenuClosedWidth)
                applyTo(view.findViewById(container_quick_menu))
            }

            // Each state change records one analytics event; closing also hides the list and
            // clears the shortcuts item's selection set by its click listener.
            if (isOpen) {
                analytics.track(Analytics.ShortcutEvents.ShortcutsEvent())
            } else {
                view.findViewById<FocusAwareRecyclerView>(shortcuts_menu_recycler_view).visibility = View.INVISIBLE
                view.findViewById<CompoundMenuItem>(quick_menu_shortcuts).isSelected = false
                analytics.track(Analytics.ShortcutEvents.ShortcutsMenuOpenEvent())
            }


            // Written last so the guard above compares against the state the views now show.
            isSubMenuOpened = isOpen
        }
    }
}
