/*
 * Keeps the grid's data in the games field and routes taps either to a direct launch or to the
 * dialog request. Each SUCCESS result is stripped of ApplicationItem entries, then stored and
 * given to the adapter. The tap handler reads that same stored list to decide whether other owned
 * games exist. Search text is tracked and then passed to the adapter's filter.
 */
package com.sylemex.shadow.home.search

import android.view.View
import android.widget.Toast
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.sylemex.shadow.ViewIds
import com.sylemex.shadow.common.service.analytics.Analytics
import com.sylemex.shadow.common.service.games.GameService
import com.sylemex.shadow.common.util.Resource
import com.sylemex.shadow.home.games.GamesViewModel
import com.sylemex.shadow.home.games.model.ApplicationItem
import com.sylemex.shadow.home.games.model.GameData
import com.sylemex.shadow.home.games.model.GameItem
import com.sylemex.shadow.home.games.ui.adapter.GamesAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Binds the games grid inside the given view and keeps it in sync with the view model's games
 * stream. It also registers itself on the lifecycle to forward pause and resume, and ends its
 * subscription on destroy.
 */
class SearchGamesViewHolder(
    private val view: View,
    private val viewModel: GamesViewModel,
    lifecycle: Lifecycle,
    gameClickHandler: (String) -> Unit,
    requestShowDialog: (String, List<GameData>) -> Unit
) : DefaultLifecycleObserver,
    KoinComponent {

    private val compositeDisposable by lazy { CompositeDisposable() }

    private val gameService by inject<GameService>()

    private val analytics by inject<Analytics>()

    /**
     * This list is empty until the first SUCCESS. A tap before that always goes straight to
     * gameClickHandler.
     */
    private var games: List<GameData> = emptyList()

    /**
     * The tap is tracked only if the service knows the id; a null name is sent as "". The launch
     * decision runs either way.
     */
    private val adapter: GamesAdapter = GamesAdapter { gameId ->
        gameService.games().find { game -> game.gameId() == gameId }?.let {
            analytics.track(Analytics.GameEvent.GameSelected(it.appId(), it.name() ?: ""))
            if (it.isOwned()) analytics.track(Analytics.GameEvent.Tagged())
        }

        // Example: owned A and B, tap A, so the dialog gets [A, B]. If only A is owned, tapping A
        // launches directly. Tapping an unowned C while A is owned opens the dialog.
        if (games.any { it is GameItem && it.gameId() != gameId && it.isOwned() }) {
            requestShowDialog(gameId, games.filter { game -> game is GameItem && game.isOwned() })
        } else {
            gameClickHandler(gameId)
        }
    }

    init {
        view.findViewById<RecyclerView>(ViewIds.all_games).adapter = adapter
        lifecycle.addObserver(this)

        compositeDisposable.c(viewModel.games()
            .b(Schedulers.b())
            .a(AndroidSchedulers.mainThread())
            .c {
                // Any status other than SUCCESS or ERROR leaves the grid unchanged.
                when (it.status()) {
                    Resource.Status.SUCCESS -> {
                        // Application items are removed here, so they are neither shown nor
                        // counted as owned games for the dialog.
                        games = it.data()
                            .filter { gameData -> gameData !is ApplicationItem }
                        adapter.setGames(games)
                        adapter.submitList(games)
                    }

                    // An ERROR result must carry an error; a null one throws here.
                    Resource.Status.ERROR -> Toast.makeText(view.context, it.error()!!.message, Toast.LENGTH_SHORT)
                        .show()

                    else -> {
                    }
                }
            }
        )
    }

    /**
     * Tracks the screen opening when the owner reaches the created state.
     */
    override fun onCreate(owner: LifecycleOwner) {
        analytics.track(Analytics.ScreenEvent.Opened())
    }

    override fun onDestroy(owner: LifecycleOwner) {
        compositeDisposable.b()
    }

    /**
     * Forwards pause and resume to the view model so it follows the screen's lifecycle.
     */
    override fun onPause(owner: LifecycleOwner) {
        viewModel.pause()
    }

    override fun onResume(owner: LifecycleOwner) {
        viewModel.resume()
    }

    /**
     * Every query is tracked, the empty one included, before the adapter filters its list.
     */
    fun searchGames(search: String) {
        analytics.track(Analytics.ScreenEvent.Searched(search))
        adapter.filter.filter(search)
    }
}
