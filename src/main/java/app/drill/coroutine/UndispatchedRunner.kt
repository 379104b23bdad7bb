/*
 * Runs coroutine code at once on the calling thread instead of dispatching it, then passes the
 * outcome on. The first four functions call block with a probed continuation and forward a direct
 * return or a throw to that continuation, and two of them also install the context's
 * thread-context values around the call. The two Result functions instead run block against a
 * ScopeCoroutine, complete it through makeCompletingOnce, and return the value or throw to their
 * caller; the second of them treats a timeout from that same coroutine specially.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package app.drill.coroutine

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.RECOVER_STACK_TRACES
import kotlinx.coroutines.unboxState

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
                // The value returned here goes back to restoreThreadContext in the finally block, so it is restored
                // whether block returns or throws.
                val oldValue = updateThreadContext(it, null)
                try {
                    result = block(wrapper)
                } finally {
                    restoreThreadContext(it, oldValue)
                }
            }
        } catch (e: Throwable) {
            // A throw from block is delivered as a failure and not rethrown, so this function
            // itself returns normally.
            wrapper.resumeWith(Result.failure(e))
            return
        }
        // COROUTINE_SUSPENDED means block will resume the wrapper itself later, so only a direct
        // value is delivered here.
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
                // The thread-context handling matches runUndispatched, with receiver passed as the
                // first argument of block.
                val oldValue = updateThreadContext(it, null)
                try {
                    result = block(receiver, wrapper)
                } finally {
                    restoreThreadContext(it, oldValue)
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

    @Suppress("UNCHECKED_CAST")
    fun <T> runUndispatchedSimple(
        block: (Continuation<T>) -> Any?,
        completion: Continuation<T>,
    ) {
        var result: Any?
        val wrapper = probeCoroutineCreated(completion)
        try {
            // Unlike the first two functions, no thread-context values are installed around this
            // call.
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
            // This is the receiver form of runUndispatchedSimple, also without thread-context
            // handling.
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
        coroutine: ScopeCoroutine<T>,
        receiver: R,
        block: (R, Continuation<T>) -> Any?,
    ): Any? {
        // A throw from block becomes a CompletedExceptionally value, so it passes through makeCompletingOnce like any other result
        // and does not escape here.
        val result: Any? = try {
            // coroutine is passed as the continuation, so if block suspends, its later resume goes
            // to coroutine.
            block(receiver, coroutine)
        } catch (e: Throwable) {
            CompletedExceptionally(e)
        }
        // A suspended block passes COROUTINE_SUSPENDED straight through, leaving completion to the
        // later resume.
        return if (result === COROUTINE_SUSPENDED) {
            COROUTINE_SUSPENDED
        } else {
            // A value that completes the coroutine normally comes back from unboxState as the
            // return value.
            when (val state = coroutine.makeCompletingOnce(result)) {
                // The COMPLETING_WAITING_CHILDREN state is reported to the caller as suspended.
                COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
                is CompletedExceptionally -> {
                    val completion = coroutine.uCont
                    // The exception is thrown as it is unless RECOVER_STACK_TRACES is true and completion is a
                    // CoroutineStackFrame; in that case it first goes through recoverStackTrace together with
                    // that frame.
                    throw if (!RECOVER_STACK_TRACES || completion !is CoroutineStackFrame)
                        state.cause
                    else recoverStackTrace(state.cause, completion)
                }
                else -> state.unboxState()
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T, R> runUndispatchedTimeoutResult(
        coroutine: ScopeCoroutine<T>,
        receiver: R,
        block: (R, Continuation<T>) -> Any?,
    ): Any? {
        val result: Any? = try {
            // As in runUndispatchedResult, a throw from block is wrapped in CompletedExceptionally
            // rather than escaping.
            block(receiver, coroutine)
        } catch (e: Throwable) {
            CompletedExceptionally(e)
        }
        return if (result === COROUTINE_SUSPENDED) {
            COROUTINE_SUSPENDED
        } else {
            when (val state = coroutine.makeCompletingOnce(result)) {
                // Waiting for children is reported as suspended, as in runUndispatchedResult.
                COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
                is CompletedExceptionally -> {
                    val exception = state.cause
                    val completion = coroutine.uCont
                    // Only a timeout raised by this very coroutine is swallowed
                    if (exception !is TimeoutCancellationException || exception.coroutine !== coroutine) {
                        // Any other exception, or a timeout owned by a different coroutine, is
                        // thrown just as in runUndispatchedResult.
                        throw if (!RECOVER_STACK_TRACES || completion !is CoroutineStackFrame)
                            exception
                        else recoverStackTrace(exception, completion)
                    } else if (result is CompletedExceptionally) {
                        // When block itself threw, its own exception is thrown instead of the
                        // timeout.
                        throw if (!RECOVER_STACK_TRACES || completion !is CoroutineStackFrame)
                            result.cause
                        else recoverStackTrace(result.cause, completion)
                    }
                    // Here block returned a value but the coroutine ended with its own timeout,
                    // and that value is returned as the result.
                    result
                }
                else -> state.unboxState()
            }
        }
    }
}
