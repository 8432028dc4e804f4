/*
 * Checks the account authenticator service. It returns no binder for a sync adapter intent, and
 * when asked through its authenticator binder it allows the app's account to be removed. The
 * permission grant comes first, and the response object collects each result Bundle so the single
 * answer can be read.
 */
package com.sylemex.shadow.common.service.auth

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.IAccountAuthenticator
import android.accounts.IAccountAuthenticatorResponse
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthenticatorServiceTest {

    @Test
    fun theSystemMayRemoveTheAppsAccountThroughTheAuthenticatorBinder() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER)
        val service = Robolectric.buildService(AuthenticatorService::class.java).create().get()
        // A sync adapter intent gets null, so the service binds only for the authenticator action.
        assertNull(service.onBind(Intent("android.content.SyncAdapter")))

        val results = mutableListOf<Bundle>()
        val response = object : IAccountAuthenticatorResponse.Stub() {
            override fun onResult(value: Bundle) { results += value }
            override fun onRequestContinued() = Unit
            override fun onError(errorCode: Int, errorMessage: String?) = Unit
        }
        // The raw binder is wrapped as IAccountAuthenticator, and the answer comes back through
        // response.onResult rather than as a return value.
        IAccountAuthenticator.Stub.asInterface(service.onBind(Intent("android.accounts.AccountAuthenticator")))
            .getAccountRemovalAllowed(response, Account("ada@example.com", "com.sylemex.shadow"))
        // single() also fails if the service answered more than once or not at all.
        assertTrue(results.single().getBoolean(AccountManager.KEY_BOOLEAN_RESULT))
    }
}
