package com.sylemex.shadow.client.primary.control

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.sylemex.shadow.ViewIds
import com.sylemex.shadow.common.service.analytics.Analytics
import com.sylemex.shadow.common.service.app.InputDeviceService
import com.sylemex.shadow.common.service.games.model.Game
import com.sylemex.shadow.common.service.games.GameService
import com.sylemex.shadow.common.utils.ConnectionStateMonitor
import com.sylemex.shadow.common.utils.DeviceHelper
import com.sylemex.shadow.common.utils.NetworkManager
import com.sylemex.shadow.client.primary.ShadowPrimaryClientActivity
import com.sylemex.shadow.common.widget.view.CompoundButton
import com.sylemex.shadow.common.widget.view.FocusAwareRecyclerView
import com.sylemex.shadow.home.input.InputDevicesViewHolder
import com.sylemex.shadow.home.input.InputDevicesViewModel
import com.sylemex.shadowcloudgaming.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.properties.Delegates

/**
 * Full-screen menu dialog shown over the streaming client, with two layouts chosen by
 * DeviceHelper.isTelevision: on a television it wires a QuickMenuViewHolder, a gamepad list
 * (InputDevicesViewHolder) and the activity's shortcuts list; on other devices it fills a
 * RecyclerView through PlayerMenuAdapter. Each menu action ends in a Callback method, and home,
 * settings, power, quit and shortcuts are first reported to Analytics. The fragment does not
 * dismiss itself after an action; the host's Callback decides what happens next.
 */
class ShadowMenuDialogFragment : DialogFragment() {
    /**
     * Item ids that PlayerMenuAdapter hands back to OnClickListener; onCreateView dispatches on
     * these values, so each must stay distinct.
     */
    companion object {
        const val NAVIGATION_ID_RESUME = 0
        const val NAVIGATION_ID_HOME = 1
        const val NAVIGATION_ID_SETTINGS = 2
        const val NAVIGATION_ID_KEYBOARD = 3
        const val NAVIGATION_ID_QUIT = 4
        const val NAVIGATION_ID_RESTART = 5
        const val NAVIGATION_ID_POWER = 6
        const val NAVIGATION_ID_SHORTCUTS = 7
        /**
         * Use this factory rather than the constructor, because callback, game and application are
         * only set here.
         */
        @JvmStatic
        fun create(controllerCallback: Callback, game: Game?, application: Application): ShadowMenuDialogFragment = ShadowMenuDialogFragment().apply {
            // Callback, game and application live only in fields, not in the arguments Bundle, so
            // the instance is retained to keep them across activity recreation. A fragment the
            // system rebuilds from scratch would have these fields unset, so it closes in onCreate.
            retainInstance = true
            this.callback = controllerCallback
            this.game = game
            this.application = application
        }
    }

    /**
     * lateinit, so onCreate can test whether create set it before any tap can reach it.
     */
    private lateinit var callback: Callback
    /**
     * Null when no game is running: the quit entry is then hidden and the header falls back to a
     * generic string.
     */
    private var game: Game? = null
    /**
     * Passed to gamepadsViewHolder.refresh when the connection state changes.
     */
    private lateinit var application: Application

    /**
     * Assigned only on non-television devices; being lateinit, reading it on a television throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: PlayerMenuAdapter

    /**
     * Koin lazy injection: each service is resolved on first access, not when the fragment is
     * built.
     */
    private val networkManager by inject<NetworkManager>()
    private val inputDeviceService by inject<InputDeviceService>()
    private val connectionStateMonitor by inject<ConnectionStateMonitor>()
    private val gameService by inject<GameService>()
    private val analytics: Analytics by inject()

    /**
     * Implemented by the host to carry out each menu action.
     */
    interface Callback {
        fun resume()
        fun home()
        fun keyboard()
        fun quit()
        fun restart()
        fun power()
        fun settings()
        fun shortcuts()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored by the system without create, the dialog has no callback for its taps: it only
        // closes.
        if (!::callback.isInitialized) dismissAllowingStateLoss()

        // setStyle must run before the dialog is created, which is why it is called in onCreate.
        setStyle(STYLE_NO_FRAME, R.style.ShadowTheme_Panel)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The dialog already exists at this point, so its window can take the open and close
        // animation style.
        dialog?.window?.attributes?.windowAnimations =
            R.style.ShadowMenuWindowAnimation
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val viewGroup = inflater.inflate(R.layout.content_player_menu, container, false) as View

        // Television layout: quick menu, gamepad list and shortcuts
        if (DeviceHelper.isTelevision(requireContext())) {
            // Assigned only on the television path; onResume and onPause use it under the same
            // check.
            gamepadsViewHolder =
                InputDevicesViewHolder(viewGroup, gamepadsViewModel, networkManager)
            // The cast requires the layout's root to be a ConstraintLayout on television, or a
            // ClassCastException is thrown.
            quickMenuViewHolder = QuickMenuViewHolder(viewGroup as ConstraintLayout).apply {
                // The quit-game entry is only revealed when a game is set.
                if (game != null) showQuitGame()
                setHeaderTitle(game?.title ?: getString(R.string.shadow_menu_title))
                setResumeRequest { callback.resume() }
                setHomeRequest {
                    // The event is tracked before the callback runs.
                    analytics.track(
                        Analytics.MenuEvent.HomeEvent()
                    )
                    callback.home()
                }
                setSettingsRequest {
                    analytics.track(
                        Analytics.MenuEvent.SettingsEvent()
                    )
                    callback.settings()
                }
                setKeyboardRequest { callback.keyboard() }
                // The quit event is only sent when a game is known; a null title is sent as an
                // empty string.
                setQuitgameRequest {
                    game?.let {
                        analytics.track(
                            Analytics.MenuEvent.QuitEvent(
                                it.id,
                                it.title ?: ""
                            )
                        )
                    }
                    callback.quit()
                }
                setRestartRequest { callback.restart() }
                setShutdownRequest {
                    analytics.track(
                        Analytics.MenuEvent.PowerEvent()
                    )
                    callback.power()
                }
            }
            // On television the host activity must be a ShadowPrimaryClientActivity; it fills the
            // shortcuts recycler view itself.
            val activityShadow = activity as ShadowPrimaryClientActivity
            activityShadow.buildShortcuts(viewGroup.findViewById<FocusAwareRecyclerView>(ViewIds.shortcuts_menu_recycler_view))
        } else {
            // On other devices a tap anywhere on the root view resumes play.
            viewGroup.apply {
                setOnClickListener {
                    callback.resume()
                }
                findViewById<TextView>(R.id.player_menu_game_title).apply {
                    text = game?.title ?: getString(R.string.app_name)
                }
                // With a game the quit button is shown and wired; without one it is GONE, so it
                // takes no space.
                game?.let {
                    viewGroup.findViewById<View>(R.id.player_menu_game_quit).apply {
                        setOnClickListener { callback.quit() }
                        visibility = View.VISIBLE
                    }
                } ?: viewGroup.findViewById<View>(R.id.player_menu_game_quit).apply {
                    visibility = View.GONE
                }
            }
        }
        // The list menu is built only for non-television devices; the order of the adds below is
        // the display order: home, settings, power, keyboard, shortcuts.
        if (!DeviceHelper.isTelevision(requireContext())) {
            val playerMenuElements = mutableListOf<PlayerMenuElement>()
            playerMenuElements.add(PlayerMenuItem(
                ShadowMenuDialogFragment.NAVIGATION_ID_HOME,
                R.string.shadow_menu_home,
                R.drawable.ic_dashboard
            ))
            playerMenuElements.add(
                PlayerMenuItem(
                ShadowMenuDialogFragment.NAVIGATION_ID_SETTINGS,
                R.string.shadow_menu_settings,
                R.drawable.ic_settings
            ))
            playerMenuElements.add(
                PlayerMenuItem(
                ShadowMenuDialogFragment.NAVIGATION_ID_POWER,
                R.string.shadow_menu_power,
                R.drawable.ic_power
            ))
            playerMenuElements.add(
                PlayerMenuItem(
                ShadowMenuDialogFragment.NAVIGATION_ID_KEYBOARD,
                R.string.shadow_menu_keyboard,
                R.drawable.ic_keyboard
            ))
            playerMenuElements.add(
                PlayerMenuItem(
                ShadowMenuDialogFragment.NAVIGATION_ID_SHORTCUTS,
                R.string.shadow_menu_shortcuts,
                R.drawable.ic_shortcuts
            ))

            // Dispatches each tapped item by its navigation id to the matching Callback method,
            // tracking analytics first for some of them.
            adapter = PlayerMenuAdapter(playerMenuElements, object : OnClickListener {
                override fun onClick(view: View, id: Int) {
                    when (id) {
                        ShadowMenuDialogFragment.NAVIGATION_ID_RESUME -> callback.resume()
                        ShadowMenuDialogFragment.NAVIGATION_ID_HOME -> {
                            analytics.track(Analytics.MenuEvent.HomeEvent())
                            callback.home()
                        }
                        ShadowMenuDialogFragment.NAVIGATION_ID_SETTINGS -> {
                            analytics.track(Analytics.MenuEvent.SettingsEvent())
                            callback.settings()
                        }
                        ShadowMenuDialogFragment.NAVIGATION_ID_QUIT -> {
                            game?.let {
                                analytics.track(
                                    Analytics.MenuEvent.QuitEvent(
                                        it.id,
                                        it.title ?: ""
                                    )
                                )
                            }
                            callback.quit()
                        }
                        ShadowMenuDialogFragment.NAVIGATION_ID_KEYBOARD -> callback.keyboard()
                        ShadowMenuDialogFragment.NAVIGATION_ID_RESTART -> callback.restart()
                        ShadowMenuDialogFragment.NAVIGATION_ID_POWER -> {
                            analytics.track(Analytics.MenuEvent.PowerEvent())
                            callback.power()
                        }
                        ShadowMenuDialogFragment.NAVIGATION_ID_SHORTCUTS -> {
                            // Shortcuts are reported under a separate ShortcutEvents group, not
                            // MenuEvent.
                            analytics.track(Analytics.ShortcutEvents.ShortcutsEvent())
                            callback.shortcuts()
                        }
                    }
                }

            })
            // The adapter is attached here, so the list stays empty until onCreateView has run.
            viewGroup.findViewById<RecyclerView>(R.id.player_menu_recycler_view).adapter = adapter
        }

        return viewGroup
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, after the dialog's window exists, so the dialog fills the whole screen
        // instead of keeping its default size.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }


    /**
     * The listener is registered and unregistered under the same key, the class name, so the pair
     * matches and updates arrive only while the dialog is resumed.
     */
    override fun onPause() {
        super.onPause()
        if (DeviceHelper.isTelevision(requireContext())) {
            connectionStateMonitor.unregister(this.javaClass.name)
        }
    }

    /**
     * While resumed on a television, each connection change reloads the gamepad list.
     */
    override fun onResume() {
        super.onResume()
        if (DeviceHelper.isTelevision(requireContext())) {
            connectionStateMonitor.register(
                this.javaClass.name,
                object : ConnectionStateMonitor.ConnectionListener {
                    override fun connectionChanged(connected: Boolean) {
                        gamepadsViewHolder.refresh(application)
                    }
                })
        }
    }

    /**
     * Delegates.notNull throws IllegalStateException if read before assignment; both holders are
     * assigned only on the television path.
     */
    private var quickMenuViewHolder: QuickMenuViewHolder by Delegates.notNull()
    private var gamepadsViewHolder: InputDevicesViewHolder by Delegates.notNull()
    /**
     * The view model is obtained lazily from Koin on first use.
     */
    private val gamepadsViewModel: InputDevicesViewModel by viewModel()


    /**
     * Maps each PlayerMenuElement to one of three view types, inflates the matching row layout,
     * and binds it. Taps on item rows go to clickListener with the item's id.
     */
    class PlayerMenuAdapter(
        private val menuElements: List<PlayerMenuElement>,
        val clickListener: OnClickListener
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object {
            private const val TYPE_TITLE = 0
            private const val TYPE_ITEM = 1
            private const val TYPE_SEPARATOR = 2
        }

        inner class PlayerMenuTitleHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {

            /**
             * The title is a plain String, so it is set directly, not looked up as a resource.
             */
            fun bind(playerMenuTitle: PlayerMenuTitle) {
                itemView.findViewById<TextView>(R.id.player_menu_title)
                    .setText(playerMenuTitle.title)
            }
        }

        // Separators carry no data, so nothing is bound.
        inner class PlayerMenuSeparatorHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
        }

        inner class PlayerMenuItemHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {


            /**
             * The television row uses a single CompoundButton for icon and text; other devices use
             * a separate image and text view. The click listener is set again on every bind, so a
             * recycled holder reports the id of the item it now shows.
             */
            fun bind(menuItem: PlayerMenuItem) {

                if (DeviceHelper.isTelevision(itemView.context)) {

                    itemView.findViewById<CompoundButton>(R.id.player_menu_item).apply {
                        setImageDrawable(itemView.context.getDrawable(menuItem.icon))
                        setText(itemView.context.getString(menuItem.title))
                        setOnClickListener { v ->
                            clickListener.onClick(itemView, menuItem.id)
                        }
                    }
                } else {
                    itemView.findViewById<ImageView>(R.id.player_menu_item_icon).apply {
                        setImageDrawable(itemView.context.getDrawable(menuItem.icon))
                    }
                    itemView.findViewById<TextView>(R.id.player_menu_item_title).apply {
                        text = itemView.context.getString(menuItem.title)
                    }
                    itemView.setOnClickListener { v ->
                        clickListener.onClick(itemView, menuItem.id)
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return menuElements.size
        }

        // The type comes from the element's class. For example, a PlayerMenuItem gives TYPE_ITEM
        // (1); onCreateViewHolder then inflates item_player_menu_item as a PlayerMenuItemHolder,
        // and onBindViewHolder casts the element back to PlayerMenuItem. Any other element class
        // throws.
        override fun getItemViewType(position: Int): Int {
            val playerMenuElement = menuElements[position]
            return when (playerMenuElement) {
                is PlayerMenuTitle -> TYPE_TITLE
                is PlayerMenuItem -> TYPE_ITEM
                is PlayerMenuSeparator -> TYPE_SEPARATOR
                else -> throw IllegalStateException("Undefined item type")
            }
        }

        // The holder's class decides the cast; this is sound only because getItemViewType and
        // onCreateViewHolder pair each element class with one holder class.
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is PlayerMenuTitleHolder -> holder.bind(menuElements[position] as PlayerMenuTitle)
                is PlayerMenuItemHolder -> holder.bind(menuElements[position] as PlayerMenuItem)
                is PlayerMenuSeparatorHolder -> {
                }
                else -> throw IllegalStateException("Undefined item type")
            }

        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // A viewType with no branch falls through to the throw below.
            when (viewType) {
                TYPE_TITLE -> {
                    val view = inflater
                        .inflate(R.layout.item_player_menu_title, parent, false)
                    return PlayerMenuTitleHolder(view)
                }
                TYPE_ITEM -> {
                    val view = inflater
                        .inflate(R.layout.item_player_menu_item, parent, false)
                    return PlayerMenuItemHolder(view)
                }
                TYPE_SEPARATOR -> {
                    val view = inflater
                        .inflate(R.layout.item_player_menu_separator, parent, false)
                    return PlayerMenuSeparatorHolder(view)
                }
            }
            throw IllegalStateException("Undefined item type")
        }
    }

    /**
     * Marker type shared by the three kinds of rows the adapter can show.
     */
    interface PlayerMenuElement

    data class PlayerMenuTitle(val title: String) : PlayerMenuElement

    /**
     * The title and icon are resource ids, resolved against the row's context when bound.
     */
    data class PlayerMenuItem(
        val id: Int,
        @StringRes val title: Int,
        @DrawableRes val icon: Int
    ) : PlayerMenuElement

    /**
     * Has no fields, so it is not a data class; each instance is distinct under equals.
     */
    internal class PlayerMenuSeparator : PlayerMenuElement

    /**
     * Receives the tapped row's view and its navigation id.
     */
    interface OnClickListener {
        fun onClick(view: View, id: Int)
    }

}
