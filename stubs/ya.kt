/* Stand-in for Kotlin's suspend lambda base under this build's name, with the bridges to kotlin.coroutines. */
package ya

import fb.p_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** Base of the suspend lambdas: a continuation in its completion's context. */
abstract class g_2(arity: Int, @JvmField val completion: Continuation<Any?>?) : Continuation<Any?> {
    override val context: CoroutineContext get() = completion!!.context

    /** Makes the running copy for argument `v` and completion `c`. */
    open fun h(v: Any?, c: Continuation<Any?>?): Continuation<Any?>? = throw UnsupportedOperationException("create")

    /** Runs the body from its label; `o` is the value resumed with, or a boxed failed Result. */
    abstract fun l(o: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        val next = runCatching { l(if (result.isFailure) result else result.getOrNull()) }
        if (next.getOrNull() !== COROUTINE_SUSPENDED) completion!!.resumeWith(next)
    }
}

/** A suspend lambda whose body is Kotlin suspend code: the stand-ins' lambdas and the transforms callers write. */
open class SuspendLambda(completion: Continuation<Any?>?, private val body: suspend (Any?) -> Any?) : g_2(2, completion), p_2 {
    override fun f(o: Any?, o1: Any?): Any? = start(o1 as Continuation<Any?>?) { body(o) }

    override fun l(o: Any?): Any? = f(o, completion)
}

/** Runs a suspend block with continuation `c`: its result, or the suspension marker. */
fun start(c: Continuation<Any?>?, block: suspend () -> Any?): Any? = block.startCoroutineUninterceptedOrReturn(c!!)

/** Invokes a one-argument suspend lambda from suspend code. */
suspend fun p_2.call(arg: Any?): Any? = suspendCoroutineUninterceptedOrReturn { f(arg, it) }
