/*
 * Wraps a single token string, which defaults to empty.
 */
package com.sylemex.shadow.common.service.api.model

data class Token(val token: String = "")
