package com.sylemex.shadow.core.api.service.oauth;

import android.content.Intent;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import i9.i_2;

import net.openid.appauth.c_2;

/**
 * onLoginIntentResult and onLogoutIntentResult take the Intent returned after login() and
 * logout().
 */
public interface RxAuthProvider {

    boolean isAuthorized();

    Completable discover();

    i_2 login();

    Single<c_2> onLoginIntentResult(Intent intent);

    i_2 logout();

    Completable onLogoutIntentResult(Intent intent);

    Completable revoke();

    i_2 deviceGrant();

    i_2 pollDeviceGrant();

    Completable cancelDeviceGrant();

    Single<c_2> accessToken();
}
