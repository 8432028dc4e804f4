/*
 * Carries a ShadowError as a throwable exception with no message.
 */
package com.sylemex.shadow.core.utils

class ShadowException(val error: ShadowError) : Exception()
