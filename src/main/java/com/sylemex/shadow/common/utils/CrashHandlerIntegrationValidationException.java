/*
 * A checked exception with no fields or constructors of its own.
 */
package com.sylemex.shadow.common.utils;

public final class CrashHandlerIntegrationValidationException extends Exception {
}
