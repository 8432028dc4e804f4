/*
 * RxJava contract for an OAuth provider built on AppAuth's AuthState. login and logout each yield
 * a Maybe of an Intent, and the names pair them with onLoginIntentResult and onLogoutIntentResult.
 * deviceGrant, pollDeviceGrant and cancelDeviceGrant form a separate device-grant flow.
 */
package com.sylemex.shadow.core.api.service.oauth;

import android.content.Intent;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Maybe;

import com.sylemex.shadow.core.api.service.oauth.models.DeviceGrant;

import net.openid.appauth.AuthState;

public interface RxAuthProvider {

    boolean isAuthorized();

    Completable discover();

    Maybe<Intent> login();

    Single<AuthState> onLoginIntentResult(Intent intent);

    Maybe<Intent> logout();

    Completable onLogoutIntentResult(Intent intent);

    Completable revoke();

    Maybe<DeviceGrant> deviceGrant();

    Maybe<AuthState> pollDeviceGrant();

    Completable cancelDeviceGrant();

    Single<AuthState> accessToken();
}
