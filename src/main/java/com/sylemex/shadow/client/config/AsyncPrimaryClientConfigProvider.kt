/*
 * Builds a PrimaryClientConfigProvider from the shadow service's VM config. fetch starts the
 * service and rethrows the cause of a Failed status, or NotAuthentifiedException when that cause
 * is null. It reads vmConfig from a Ready status and pairs its ip and port with the stored
 * GAP_TOKEN credential, throwing MissingCredentialsException when that credential is absent.
 */
package com.sylemex.shadow.client.config

import android.content.Context
import com.sylemex.shadow.client.config.base.AsyncClientConfigProvider
import com.sylemex.shadow.client.config.base.ClientConfigProvider
import com.sylemex.shadow.common.service.auth.AccountService
import com.sylemex.shadow.common.service.shadow.ShadowService
import e.b.l_2

class AsyncPrimaryClientConfigProvider(
  private val context: Context,
  private val shadowService: ShadowService,
  private val accountService: AccountService
) : AsyncClientConfigProvider<ClientConfigProvider> {

  override fun fetch(): l_2<ClientConfigProvider> {
    shadowService.start()

    return shadowService.status
        .b { status ->
          if (status is ShadowService.Status.Failed) {
            throw status.cause ?: AsyncClientConfigProvider.Companion.NotAuthentifiedException()
          }
        }
        .b(ShadowService.Status.Ready::class.java)
        .c { it.vmConfig }
        .c { vmConfig ->
          val credentials = accountService.getCredential("GAP_TOKEN")
            ?: throw AsyncClientConfigProvider.Companion.MissingCredentialsException()
          // toShort keeps the low 16 bits, so port 50000 is stored as -15536.
          val config = PrimaryClientConfigProvider(context, vmConfig.ip, vmConfig.port.toShort(), credentials)
          config
        }
  }

}
