/*
 * Binds an account authenticator for the system account manager, but only for bind intents with
 * the authenticator action; any other intent gets null. The nested Authenticator turns down almost
 * every request with null or empty results and answers only removal checks with approval.
 */
package com.sylemex.shadow.common.service.auth

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

/**
 * This service is required to delete Shadow accounts from Android's account manager
 * It doesn't do much else
 */
class AuthenticatorService : Service() {

    /**
     * Built once, on first bind, for the life of the service instance; Authenticator keeps only
     * the application context.
     */
    private val authenticator: Authenticator by lazy { Authenticator(this) }

    override fun onBind(intent: Intent): IBinder? {
        val binder: IBinder = authenticator.iBinder
        return if ("android.accounts.AccountAuthenticator" == intent.action) {
            binder
        }
        else null
    }


    class Authenticator(context: Context) : AbstractAccountAuthenticator(context.applicationContext) {

        override fun addAccount(response: AccountAuthenticatorResponse, accountType: String, authTokenType: String, requiredFeatures: Array<out String>, options: Bundle): Bundle? {
            return null
        }

        override fun confirmCredentials(response: AccountAuthenticatorResponse, account: Account, options: Bundle): Bundle? {
            return null
        }

        /**
         * The returned bundle is empty, so it holds no token keys for the caller.
         */
        override fun getAuthToken(response: AccountAuthenticatorResponse, account: Account, authTokenType: String, options: Bundle): Bundle {
            return Bundle()
        }

        override fun editProperties(response: AccountAuthenticatorResponse, accountType: String): Bundle? {
            return null
        }

        override fun getAuthTokenLabel(authTokenType: String): String? {
            return null
        }

        /**
         * Reports false for any feature list, including an empty one.
         */
        override fun hasFeatures(response: AccountAuthenticatorResponse, account: Account, features: Array<out String>): Bundle {
            return Bundle().apply {
                putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false)
            }
        }

        override fun updateCredentials(response: AccountAuthenticatorResponse, account: Account, authTokenType: String, options: Bundle): Bundle? {
            return null
        }

        /**
         * Approves removal of every account passed in, with no check on the account.
         */
        override fun getAccountRemovalAllowed(response: AccountAuthenticatorResponse, account: Account): Bundle {
            return Bundle().apply {
                putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true)
            }
        }
    }
}
