@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.drill.coroutine

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.b0_2
import kotlinx.coroutines.c2_2
import kotlinx.coroutines.internal.a
import kotlinx.coroutines.internal.c
import kotlinx.coroutines.internal.d0_2
import kotlinx.coroutines.internal.g0_2
import kotlinx.coroutines.p0_2

/**
 * Runs a block at once on the calling thread with no dispatch, then completes the continuation
 * directly unless the block suspended.
 */
object UndispatchedRunner {
    @Suppress("UNCHECKED_CAST")
    fun <T> runUndispatched(
        block: (Continuation<T>) -> Any?,
        completion: Continuation<T>,
    ) {
        var result: Any?
        val wrapper = probeCoroutineCreated(completion)
        try {
            completion.context.let {
                // The value returned here goes back to a in the finally block, so it is restored
                // whether block returns or throws.
                val oldValue = c(it, null)
                try {
                    result = block(wrapper)
                } finally {
                    a(it, oldValue)
                }
            }
        } catch (e: Throwable) {
            // Return here so a failed block never also reports success.
            wrapper.resumeWith(Result.failure(e))
            return
        }
        // COROUTINE_SUSPENDED means the block resumes wrapper itself later; resuming here too
        // would complete it twice.
        if (result != COROUTINE_SUSPENDED) {
            wrapper.resumeWith(Result.success(result as T))
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <R, T> runUndispatchedWithReceiver(
        block: (R, Continuation<T>) -> Any?,
        receiver: R,
        completion: Continuation<T>,
    ) {
        var result: Any?
        val wrapper = probeCoroutineCreated(completion)
        try {
            completion.context.let {
                val oldValue = c(it, null)
                try {
                    result = block(receiver, wrapper)
                } finally {
                    a(it, oldValue)
                }
            }
        } catch (e: Throwable) {
            wrapper.resumeWith(Result.failure(e))
            return
        }
        if (result != COROUTINE_SUSPENDED) {
            wrapper.resumeWith(Result.success(result as T))
        }
    }

    /**
     * Unlike the two above, the Simple variants run block with no step on the context around it.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> runUndispatchedSimple(
        block: (Continuation<T>) -> Any?,
        completion: Continuation<T>,
    ) {
        var result: Any?
        val wrapper = probeCoroutineCreated(completion)
        try {
            result = block(wrapper)
        } catch (e: Throwable) {
            wrapper.resumeWith(Result.failure(e))
            return
        }
        if (result != COROUTINE_SUSPENDED) {
            wrapper.resumeWith(Result.success(result as T))
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <R, T> runUndispatchedSimpleWithReceiver(
        block: (R, Continuation<T>) -> Any?,
        receiver: R,
        completion: Continuation<T>,
    ) {
        var result: Any?
        val wrapper = probeCoroutineCreated(completion)
        try {
            result = block(receiver, wrapper)
        } catch (e: Throwable) {
            wrapper.resumeWith(Result.failure(e))
            return
        }
        if (result != COROUTINE_SUSPENDED) {
            wrapper.resumeWith(Result.success(result as T))
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T, R> runUndispatchedResult(
        coroutine: d0_2<T>,
        receiver: R,
        block: (R, Continuation<T>) -> Any?,
    ): Any? {
        // A throw from block becomes a b0_2 value, so it passes through w0 like any other result
        // and does not escape here.
        val result: Any? = try {
            block(receiver, coroutine)
        } catch (e: Throwable) {
            b0_2(e)
        }
        return if (result === COROUTINE_SUSPENDED) {
            COROUTINE_SUSPENDED
        } else {
            when (val state = coroutine.w0(result)) {
                // The c2_2.b state is reported to the caller as suspended.
                c2_2.b -> COROUTINE_SUSPENDED
                is b0_2 -> {
                    val completion = coroutine.c
                    // The exception is thrown as it is unless p0_2.d() is true and completion is a
                    // CoroutineStackFrame; in that case it first goes through g0_2.a together with
                    // that frame.
                    throw if (!p0_2.d() || completion !is CoroutineStackFrame)
                        state.a
                    else g0_2.a(state.a, completion)
                }
                else -> c2_2.h(state)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T, R> runUndispatchedTimeoutResult(
        coroutine: d0_2<T>,
        receiver: R,
        block: (R, Continuation<T>) -> Any?,
    ): Any? {
        val result: Any? = try {
            block(receiver, coroutine)
        } catch (e: Throwable) {
            b0_2(e)
        }
        return if (result === COROUTINE_SUSPENDED) {
            COROUTINE_SUSPENDED
        } else {
            when (val state = coroutine.w0(result)) {
                c2_2.b -> COROUTINE_SUSPENDED
                is b0_2 -> {
                    val exception = state.a
                    val completion = coroutine.c
                    // Only a timeout raised by this very coroutine is swallowed
                    if (exception !is TimeoutCancellationException || exception.coroutine !== coroutine) {
                        throw if (!p0_2.d() || completion !is CoroutineStackFrame)
                            exception
                        else g0_2.a(exception, completion)
                    } else if (result is b0_2) {
                        throw if (!p0_2.d() || completion !is CoroutineStackFrame)
                            result.a
                        else g0_2.a(result.a, completion)
                    }
                    // Otherwise the block's own result is returned in place of the timeout.
                    result
                }
                else -> c2_2.h(state)
            }
        }
    }
}
