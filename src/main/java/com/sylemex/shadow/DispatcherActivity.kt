/*
 * Picks the screen to open at launch by waiting until sign-in and the shadow service have both
 * reached a final status. onCreate starts a login from saved credentials. Each onResume subscribes
 * to both statuses combined, and once both are final one route is taken: the game client if a game
 * id was passed, otherwise home or input detection, or the welcome screen when not signed in.
 */
package com.sylemex.shadow

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.sylemex.shadow.client.primary.ShadowPrimaryClientActivity
import com.sylemex.shadow.common.service.auth.AuthService
import com.sylemex.shadow.common.service.games.GameService
import com.sylemex.shadow.common.service.shadow.ShadowService
import com.sylemex.shadow.common.util.DeviceHelper
import com.sylemex.shadow.home.HomeActivity
import com.sylemex.shadow.onboarding.input.InputDetectionActivity
import com.sylemex.shadow.onboarding.welcome.WelcomeActivity
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import org.koin.android.ext.android.inject

class DispatcherActivity : AppCompatActivity() {

    companion object {

        private const val EXTRA_GAME_ID = "extra_game_id"

        /**
         * A game id extra makes handleSignedIn open that game directly instead of the home or
         * input screen.
         */
        fun createIntent(context: Context, gameId: String) =
            Intent(context, DispatcherActivity::class.java)
                .putExtra(EXTRA_GAME_ID, gameId)
    }

    private val disposables = e.b.v.a_2()

    private val authService: AuthService by inject()
    private val gameService: GameService by inject()
    private val shadowService: ShadowService by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs once per activity creation, while the status stream is subscribed again on
        // every resume.
        authService.loginWithSavedCredentials()
    }

    override fun onPause() {
        super.onPause()
        disposables.b()
    }

    override fun onResume() {
        super.onResume()

        // combineLatest emits only after both services have reported a status, then again whenever
        // either changes.
        disposables.c(
            Observable.combineLatest(authService.status, shadowService.status,
                BiFunction<AuthService.Status, ShadowService.Status, Pair<Boolean, Boolean>>{
                    authServiceStatus, shadowServiceStatus ->

                    val loggedIn = authServiceStatus is AuthService.Status.LoggedIn

                    val terminalAuthStatus =
                        loggedIn || authServiceStatus is AuthService.Status.Error

                    val terminalShadowStatus = when (shadowServiceStatus) {
                        is ShadowService.Status.Transitioning -> true
                        is ShadowService.Status.Failed -> true
                        else -> false
                    }

                    // Example: LoggedIn with Transitioning gives (true, true) and continues signed
                    // in; Error with Failed, or LoggedIn with Failed, gives (false, true) and goes
                    // signed out; LoggedIn with any other shadow status gives (false, false) and
                    // keeps waiting.
                    val stop = terminalAuthStatus && terminalShadowStatus
                    val canContinue =
                        loggedIn && shadowServiceStatus is ShadowService.Status.Transitioning

                    // first: whether to continue signed in, second: whether both statuses are final
                    Pair(canContinue, stop)

                })
                .takeUntil(FirstTruePredicate)
                .filter(FirstTruePredicate)
                .map(FirstValueMapper)
                .subscribe {
                    // takeUntil completes the stream right after the first pair whose second value
                    // is true, and filter drops every earlier pair, so this branch runs at most
                    // once per subscription.
                    when (it) {
                        true -> handleSignedIn()
                        false -> handleSignedOut()
                    }
                })
    }

    /**
     * Yields the pair's first value, true only when logged in with the shadow service
     * transitioning.
     */
    private object FirstValueMapper : Function<Pair<Boolean, Boolean>, Boolean> {
        override fun apply(it: Pair<Boolean, Boolean>) = it.first
    }

    /**
     * Tests the pair's second value, true once both statuses are final.
     */
    private object FirstTruePredicate : Predicate<Pair<Boolean, Boolean>> {
        override fun test(it: Pair<Boolean, Boolean>) = it.second
    }

    private fun handleSignedIn() {

        val intent = intent
        val extraGameId = intent.getStringExtra(EXTRA_GAME_ID)

        if (extraGameId != null) {
            // The client is started only after the session refresh and the session fetch both
            // emit; finish then removes the dispatcher from the back stack.
            disposables.c(gameService.ensureFreshSession()
                .flatMap { gameService.getSession() }
                .subscribe {
                    ShadowPrimaryClientActivity.startForResult(this, extraGameId)
                    finish()
                }
            )
        } else {
            routeToHomeOrInput()
        }
    }

    private fun routeToHomeOrInput() {
        // TV devices go to input detection first, and all other devices go straight to home.
        if (DeviceHelper.isTV(this)) {
            InputDetectionActivity.start(this)
        } else {
            HomeActivity.start(this)
        }
    }

    private fun handleSignedOut() {
        // Reached when both statuses are final but the user is not logged in or the shadow service
        // failed.
        WelcomeActivity.start(this)
    }
}
