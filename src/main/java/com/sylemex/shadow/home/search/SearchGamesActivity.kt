/*
 * Shows a searchable grid of games and decides how a tapped game is launched. onCreate sets up the
 * grid and hands the view model and two callbacks to SearchGamesViewHolder. The first callback
 * launches the game directly. The second one shows a confirm dialog that lists the other owned
 * games, and launches only after confirmation, passing along the ids of the games to close. Each
 * text change in the action-bar SearchView goes to the holder, so the holder must be assigned in
 * onCreate before the menu is built.
 */
package com.sylemex.shadow.home.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sylemex.shadow.ViewIds
import com.sylemex.shadow.client.primary.ShadowPrimaryClientActivity
import com.sylemex.shadow.common.ui.dialog.CloseGameDialogFragment
import com.sylemex.shadow.common.util.GridSpacingItemDecoration
import com.sylemex.shadow.common.widget.view.FocusAwareConstraintLayout
import com.sylemex.shadow.home.games.GamesViewModel
import com.sylemex.shadow.home.games.model.GameItem
import com.sylemex.shadowcloudgaming.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.properties.Delegates

class SearchGamesActivity : AppCompatActivity() {

    private val gamesViewModel: GamesViewModel by viewModel()

    private var searchGamesViewHolder: SearchGamesViewHolder by Delegates.notNull()

    companion object {
        // Starts the screen with a plain intent that carries no extras.
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, SearchGamesActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so the layout is inflated with it.
        setTheme(R.style.ShadowTheme_Home)
        setContentView(R.layout.activity_games_search)
        setSupportActionBar(findViewById(ViewIds.toolbar))
        
        // The column count comes from resources so it can differ by configuration. The same value
        // goes to the spacing decoration so the gaps line up with the columns.
        val numberOfColumns = resources.getInteger(R.integer.search_games_collumns)
        findViewById<RecyclerView>(ViewIds.all_games).layoutManager = GridLayoutManager(this, numberOfColumns)

        val horizontalSpace = resources.getDimensionPixelSize(R.dimen.home_games_grid_spacing)
        val itemDecoration = GridSpacingItemDecoration(numberOfColumns, horizontalSpace, false)
        findViewById<RecyclerView>(ViewIds.all_games).addItemDecoration(itemDecoration)

        val view = findViewById<FocusAwareConstraintLayout>(ViewIds.games_search_root_view)
        // The holder registers itself on this lifecycle. The first lambda receives a game id. The
        // second receives the id to run and every owned game, including the one to run.
        searchGamesViewHolder = SearchGamesViewHolder(
            view,
            gamesViewModel,
            lifecycle,
            { ShadowPrimaryClientActivity.startForResult(this, it) },
            { gameToRun, gameToClose ->
                val gamesToShowInDialog = gameToClose.filter { (it as GameItem).gameId() != gameToRun }
                // Example: owned games A and B, running A. The dialog shows only B, and after the
                // removal below the close list is [B].
                val gameIdsToClose = gameToClose.map { (it as GameItem).gameId() }.toMutableList()
                // remove game id to run from games to close
                gameIdsToClose.contains(gameToRun).takeIf { it }?.let { gameIdsToClose.remove(gameToRun) }
                // The same tag is used for show and dismiss. If the dialog is already up, a new
                // request only dismisses it instead of stacking a second one.
                val fragment = supportFragmentManager.findFragmentByTag("fragment_tag_close_game")
                if (fragment is CloseGameDialogFragment) {
                    fragment.dismiss()
                } else {
                    CloseGameDialogFragment.newInstance(
                        gamesToShowInDialog,
                        object : CloseGameDialogFragment.Listener {
                            // Launches with the ids to close, then removes the dialog.
                            override fun onConfirm() {
                                ShadowPrimaryClientActivity.startForResult(this@SearchGamesActivity, gameToRun, gameIdsToClose)
                                dismissCloseGameDialog()
                            }
                        }).show(supportFragmentManager, "fragment_tag_close_game")
                }
            }
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_game, menu)
        val searchView = MenuItemCompat.getActionView(menu.findItem(R.id.action_search)) as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit to the SearchView's default handling. Filtering
            // happens on every change below instead.
            override fun onQueryTextSubmit(query: String?) = false

            override fun onQueryTextChange(newText: String): Boolean {
                // Every change is forwarded, including an empty string when the field is cleared.
                // Reading the notNull holder before onCreate assigns it would throw.
                searchGamesViewHolder.searchGames(newText)
                return true
            }
        })
        return true
    }

    /**
     * Does nothing if no dialog with that tag is present.
     */
    private fun dismissCloseGameDialog() {
        val fragment = supportFragmentManager.findFragmentByTag("fragment_tag_close_game")
        if (fragment is CloseGameDialogFragment) fragment.dismiss()
    }
}
