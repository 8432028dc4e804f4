/*
 * Generic envelope pairing a success flag with a typed result; neither has a default.
 */
package com.sylemex.shadow.common.service.api.model.base

data class SsoResponse<T> (val success: Boolean, val result: T)
