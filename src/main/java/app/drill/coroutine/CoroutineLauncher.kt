/*
 * Starts coroutines through the dispatcher of their context with cancellable resumption, either
 * from a ready continuation or from a suspend lambda with or without a receiver. Each start that
 * throws reports the error to completion and then rethrows it.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.drill.coroutine

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.internal.resumeCancellableWith

object CoroutineLauncher {
    private fun resumeWithException(completion: Continuation<*>, e: Throwable): Nothing {
        // The failure goes to completion first and is then rethrown, so both the waiter and the
        // caller see it.
        completion.resumeWith(kotlin.Result.failure(e))
        throw e
    }

    fun startCoroutineCancellable(
        block: Continuation<Unit>,
        completion: Continuation<*>,
    ) {
        try {
            // block is already a continuation, so it is only intercepted and then resumed with
            // Unit.
            block.intercepted().resumeCancellableWith(Result.success(Unit))
        } catch (e: Throwable) {
            resumeWithException(completion, e)
        }
    }

    fun <T> startCoroutineSafely(
        block: suspend () -> T,
        completion: Continuation<T>,
    ) {
        try {
            block.createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(Result.success(Unit))
        } catch (e: Throwable) {
            resumeWithException(completion, e)
        }
    }

    fun <R, T> startCoroutineWithHandler(
        block: suspend R.() -> T,
        receiver: R,
        completion: Continuation<T>,
        onCancellation: ((cause: Throwable) -> Unit)? = null,
    ) {
        try {
            // onCancellation is handed to resumeCancellableWith unchanged.
            block.createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
        } catch (e: Throwable) {
            resumeWithException(completion, e)
        }
    }
}
