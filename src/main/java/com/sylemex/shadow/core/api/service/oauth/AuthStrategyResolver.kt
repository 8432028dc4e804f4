/*
 * Supplies the auth strategy to use, delivered asynchronously as a Single.
 */
package com.sylemex.shadow.core.api.service.oauth

import com.sylemex.shadow.core.api.service.oauth.models.AuthStrategy

import io.reactivex.Single

interface AuthStrategyResolver {
    fun getStrategy(): Single<AuthStrategy>
}
