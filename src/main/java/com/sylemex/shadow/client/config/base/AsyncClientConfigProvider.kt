/*
 * Declares fetch, yielding an l_2 of ClientConfigProvider, plus exceptions for missing
 * authentication or credentials.
 */
package com.sylemex.shadow.client.config.base

import e.b.l_2

interface AsyncClientConfigProvider<T : ClientConfigProvider> {

  companion object {
    class NotAuthentifiedException : Exception()
    class MissingCredentialsException : Exception()
  }

  fun fetch(): l_2<ClientConfigProvider>
}
