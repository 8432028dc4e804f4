@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * Runs the [suspend] function in the current thread, under the thread context of [completion],
 * and resumes [completion] directly if it doesn't suspend
 */
fun <R, T> (suspend R.() -> T).startCoroutine(receiver: R, completion: Continuation<T>) {
    // The continuation returned by the debug probe is the one resumed, so probes can track the
    // coroutine.
    val newCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        // The completion's thread context is installed only for the synchronous part. It is
        // restored before completion is resumed.
        val threadContextElements = updateThreadContext(context, null)
        try {
            @Suppress("UNCHECKED_CAST")
            (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, newCompletion)
        } finally {
            restoreThreadContext(context, threadContextElements)
        }
    } catch (exception: Throwable) {
        // A throw before the first suspension reaches completion as a failure instead of the
        // caller.
        newCompletion.resumeWith(Result.failure(exception))
        return
    }
    // When suspended, the function resumes newCompletion itself later.
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        newCompletion.resumeWith(Result.success(result as T))
    }
}

/**
 * A generic implementation of executing the [suspend] function as an extension to [ScopeCoroutine]
 * returns the result if the [suspend] function doesn't suspend or [COROUTINE_SUSPENDED] if it does
 * or if the coroutine has to wait for its children
 */
internal fun <T, R> ScopeCoroutine<T>.startingSuspendFunction(
    receiver: R,
    onStart: suspend R.() -> T
): Any? {
    val result = try {
        @Suppress("UNCHECKED_CAST")
        (onStart as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
    } catch (e: Throwable) {
        // Kept as a completion state, so makeCompletingOnce records the failure.
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = makeCompletingOnce(result)
    // Children are still running, so the caller treats this like a suspension.
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) throw state.cause
    return state.unboxState()
}
