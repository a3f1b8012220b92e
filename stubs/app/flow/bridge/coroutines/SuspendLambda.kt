/* Stand-in for Kotlin's suspend lambda base and result check, which Kotlin keeps internal, with the bridges to kotlin.coroutines. */
package app.flow.bridge.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** Base of the suspend lambdas: a continuation in its completion's context. */
abstract class SuspendLambda(arity: Int, @JvmField val completion: Continuation<Any?>?) : Continuation<Any?> {
    override val context: CoroutineContext get() = completion!!.context

    /** Makes the running copy for `argument` and `completion`. */
    open fun create(argument: Any?, completion: Continuation<Any?>?): Continuation<Any?>? =
        throw UnsupportedOperationException("create")

    /** Runs the body from its label; `o` is the value resumed with, or a boxed failed Result. */
    abstract fun invokeSuspend(o: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        val next = runCatching { invokeSuspend(if (result.isFailure) result else result.getOrNull()) }
        if (next.getOrNull() !== COROUTINE_SUSPENDED) completion!!.resumeWith(next)
    }
}

/** A suspend lambda whose body is Kotlin suspend code: the stand-ins' lambdas and the transforms callers write. */
open class SuspendBlock(completion: Continuation<Any?>?, private val body: suspend (Any?) -> Any?) :
    SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(argument: Any?, completion: Any?): Any? = start(completion as Continuation<Any?>?) { body(argument) }

    override fun invokeSuspend(o: Any?): Any? = invoke(o, completion)
}

/** Throws when a body resumes with a failure, which [SuspendLambda] passes as a boxed Result. */
fun throwOnFailure(o: Any?) {
    (o as? Result<*>)?.getOrThrow()
}

/** Runs a suspend block with continuation `c`: its result, or the suspension marker. */
fun start(c: Continuation<Any?>?, block: suspend () -> Any?): Any? = block.startCoroutineUninterceptedOrReturn(c!!)

/** Invokes a one-argument suspend lambda, compiled as a two-argument function, from suspend code. */
suspend fun ((Any?, Any?) -> Any?).call(arg: Any?): Any? = suspendCoroutineUninterceptedOrReturn { invoke(arg, it) }
