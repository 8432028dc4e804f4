/*
 * Holds one AuthState behind the manager's lock. The first read of current loads that state from
 * preferences or starts an empty one. Each update method then mutates that cached instance and
 * hands it to replace, which stores its JSON and keeps it in memory.
 */
package com.sylemex.shadow.core.api.service.oauth.appauth

import android.content.Context
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.DeviceAuthorizationResponse
import net.openid.appauth.TokenResponse
import net.openid.appauth.update

/**
 * The app's one AppAuth [AuthState]: kept in memory, so every caller sees the same instance, and
 * persisted as its JSON in SharedPreferences, so a sign-in outlives the process. Every update is
 * written at once.
 */
class AppAuthStateManager(context: Context) {

    private val preferences = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE)
    private var state: AuthState? = null

    /**
     * Nothing is written on this first load, so a fresh empty AuthState lives only in memory until
     * replace runs.
     */
    val current: AuthState
        @Synchronized get() = state
            ?: (preferences.getString(KEY_STATE, null)?.let(AuthState::jsonDeserialize) ?: AuthState())
                .also { state = it }

    @Synchronized
    fun replace(authState: AuthState): AuthState {
        // apply() updates the preferences in memory at once and writes to disk in the background.
        preferences.edit().putString(KEY_STATE, authState.jsonSerializeString()).apply()
        state = authState
        return authState
    }

    /**
     * The same lock as current and replace keeps this read, update and write from interleaving
     * with another thread's.
     */
    @Synchronized
    fun updateAfterAuthorization(response: AuthorizationResponse?, exception: AuthorizationException?): AuthState =
        replace(current.apply { update(response, exception) })

    @Synchronized
    fun updateAfterDeviceAuthorization(response: DeviceAuthorizationResponse?, exception: AuthorizationException?): AuthState =
        replace(current.apply { update(response, exception) })

    @Synchronized
    fun updateAfterTokenResponse(response: TokenResponse?, exception: AuthorizationException?): AuthState =
        replace(current.apply { update(response, exception) })

    companion object {
        private const val STORE_NAME = "AuthState"
        private const val KEY_STATE = "state"
    }
}
