/*
 * Immutable holder for a device grant's code, two URIs and expiry date.
 */
package com.sylemex.shadow.core.api.service.oauth.models

import java.util.Date

data class DeviceGrant(
    val code: String,
    val validationUri: String,
    val validationUriComplete: String,
    val expirationDate: Date
)
