/*
 * Contract for fetching a client config as an untyped Observable, plus two failure exceptions.
 * NotAuthenticatedException carries nothing, while ConfigServiceException wraps a ShadowError
 * exposed through the Lombok-generated getError().
 */
package com.sylemex.shadow.core.client.config.base;

import com.sylemex.shadow.core.utils.ShadowError;

import io.reactivex.rxjava3.core.Observable;

import lombok.Getter;

public interface AsyncClientConfigProvider<T extends ClientConfigProvider> {

    Observable fetch();

    final class NotAuthenticatedException extends Exception {
    }

    final class ConfigServiceException extends Exception {

        @Getter
        private final ShadowError error;

        public ConfigServiceException(ShadowError error) {
            this.error = error;
        }
    }
}
