/*
 * Carries a ServiceResponseError as a throwable exception with no message.
 */
package com.sylemex.shadow.core.utils

class ShadowServiceException(val error: ServiceResponseError) : Exception()
