/*
 * Binds the home games and applications lists to the view model's games stream and reports screen
 * events to analytics. The constructor wires both adapters, registers as a lifecycle observer so
 * pause, resume and destroy reach the view model and the subscription, and subscribes on the io
 * scheduler with results delivered on the main thread. Each successful result is split into
 * applications and other items, and the other items are capped on non-TV devices. A global layout
 * listener then moves focus to the first game or application once rows exist.
 */
package com.sylemex.shadow.home.games

import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.sylemex.shadow.ViewIds
import com.sylemex.shadow.common.service.analytics.Analytics
import com.sylemex.shadow.common.service.games.GameService
import com.sylemex.shadow.common.util.DeviceHelper
import com.sylemex.shadow.common.util.Resource
import com.sylemex.shadow.common.widget.view.FocusAwareRecyclerView
import com.sylemex.shadow.home.games.ui.adapter.ApplicationsAdapter
import com.sylemex.shadow.home.games.ui.adapter.GamesAdapter
import com.sylemex.shadow.home.games.model.ApplicationItem
import com.sylemex.shadow.home.games.model.GameData
import com.sylemex.shadow.home.games.model.GameItem
import com.sylemex.shadowcloudgaming.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.KoinComponent
import org.koin.core.inject

class GamesViewHolder(
     view: View,
     private val viewModel: GamesViewModel,
     lifecycle: Lifecycle,
     gameClickHandler: (String) -> Unit,
     requestShowDialog: (String, List<GameData>) -> Unit
) : DefaultLifecycleObserver, KoinComponent {

    private val analytics: Analytics by inject()
    private val gameService: GameService by inject()
    private val compositeDisposable by lazy { CompositeDisposable() }

    private val gamesAdapter: GamesAdapter
    private val applicationsAdapter: ApplicationsAdapter
    private val view: View
    /**
     * Everything from the last successful result except ApplicationItem entries, uncapped; the
     * click handler reads it to decide whether a dialog is needed.
     */
    private var gameItems: List<GameData> = listOf()

    /**
     * Runs on every layout pass until it finds a child to focus, then removes itself; games win
     * over applications, but only when the first game item's view type is not 0.
     */
    val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val hasGames = view.findViewById<FocusAwareRecyclerView>(ViewIds.home_games)
            if (hasGames.childCount > 0 && gamesAdapter.getItemViewType(0) != 0) {
                view.findViewById<FocusAwareRecyclerView>(ViewIds.home_games).getChildAt(0).requestFocus()
                view.findViewById<FocusAwareRecyclerView>(ViewIds.home_games).viewTreeObserver.removeOnGlobalLayoutListener(this)
                return
            }

            // Reached when the games list has no children or its first item has view type 0; if
            // neither list has children yet, the listener stays registered for the next pass.
            val hasApplications = view.findViewById<FocusAwareRecyclerView>(ViewIds.home_applications)
            if (hasApplications.childCount > 0) {
                view.findViewById<FocusAwareRecyclerView>(ViewIds.home_applications).getChildAt(0).requestFocus()
                view.findViewById<FocusAwareRecyclerView>(ViewIds.home_applications).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
    }

    init {
        this.view = view

        gamesAdapter = GamesAdapter {
            // Analytics runs only when the clicked id matches a game known to the game service; a
            // missing subtitle is sent as an empty string.
            gameService.games.find { app -> app.id == it }?.let {
                analytics.track(
                    Analytics.Event.GameSelected(
                        it.title,
                        it.subtitle ?: ""
                    )
                )
                if (it.isFeatured) {
                    analytics.track(Analytics.Event.FeaturedGameSelected())
                }
            }

            // A dialog is requested only when another active GameItem exists; with active items A
            // and B, clicking A passes both to requestShowDialog, while a lone active A goes
            // straight to gameClickHandler.
            val hasMultipleItems = gameItems.any { item -> (item is GameItem && item.id != it && item.isActive) }
            if (hasMultipleItems) {
                requestShowDialog(it, gameItems.filter { item -> (item is GameItem && item.isActive)})
            } else {
                gameClickHandler(it)
            }
        }

        applicationsAdapter = ApplicationsAdapter(gameClickHandler)

        view.findViewById<FocusAwareRecyclerView>(ViewIds.home_games).adapter = gamesAdapter
        view.findViewById<FocusAwareRecyclerView>(ViewIds.home_applications).adapter = applicationsAdapter

        // An observer added to a lifecycle already past CREATED is brought up to the current
        // state, so onCreate still sends its analytics event.
        lifecycle.addObserver(this)

        compositeDisposable.add(
            viewModel.observeGames()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        // Applications go to their own list; the rest is kept whole in gameItems
                        // but capped for display.
                        gameItems = it.data.filter { item -> item !is ApplicationItem }
                        gamesAdapter.submitList(limitVisibleGames(view.context, gameItems))
                        applicationsAdapter.submitList(it.data.filterIsInstance<ApplicationItem>())
                        // The placeholder lookup tolerates a null result, and the title becomes
                        // INVISIBLE rather than GONE so it keeps its space in the layout.
                        if (gameItems.isNotEmpty()) {
                            view.findViewById<ConstraintLayout>(ViewIds.home_games_empty)?.visibility = View.GONE
                            view.findViewById<TextView>(ViewIds.home_games_title).visibility = View.VISIBLE
                        } else {
                            view.findViewById<TextView>(ViewIds.home_games_title).visibility = View.INVISIBLE
                            view.findViewById<ConstraintLayout>(ViewIds.home_games_empty)?.visibility = View.VISIBLE
                        }
                    }
                    // Errors only show a toast; both lists keep their previous contents.
                    Resource.Status.ERROR -> Toast.makeText(
                        view.context,
                        it.error!!.message,
                        Toast.LENGTH_SHORT
                    ).show()
                    else -> {
                        // Other States
                    }
                }
            })
        )
        view.findViewById<FocusAwareRecyclerView>(ViewIds.home_games)
            .viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun onCreate(owner: LifecycleOwner) {
        analytics.track(Analytics.Event.GamesScreenShown())
    }

    override fun onDestroy(owner: LifecycleOwner) {
        clearSubscriptions()
    }

    override fun onPause(owner: LifecycleOwner) {
        viewModel.pause()
    }

    override fun onResume(owner: LifecycleOwner) {
        viewModel.resume()
    }

    fun isGamesEmpty(): Boolean {
        return gamesAdapter.itemCount == 0
    }

    fun clearSubscriptions() {
        compositeDisposable.clear()
    }

    /**
     * TV devices see every game. Elsewhere the list is cut to rows times columns from resources
     * and a "more" frame shows the full count; with 2 rows, 4 columns and 11 games, 8 are shown
     * and the text is formatted with 11.
     */
    private fun limitVisibleGames(context: Context, games: List<GameData>): List<GameData> {
        if (DeviceHelper.isTv(context)) {
            return games
        }

        val numRows = context.resources.getInteger(R.integer.home_games_rows)
        val numCols = context.resources.getInteger(R.integer.home_games_columns)
        val maxItems = numCols * numRows

        if (games.size > maxItems) {
            view.findViewById<FrameLayout>(ViewIds.home_games_more).visibility = View.VISIBLE
            view.findViewById<TextView>(ViewIds.home_games_more_text).apply {
                text = context.getString(
                    R.string.home_more_app,
                    games.size
                )
            }
            return games.subList(0, maxItems)
        } else {
            view.findViewById<FrameLayout>(ViewIds.home_games_more).visibility = View.GONE
            return games
        }
    }
}
