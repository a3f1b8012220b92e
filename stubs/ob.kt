/* Stand-in names for kotlinx.coroutines' builders and CompletableDeferred, handing on to them. */
package ob

import app.flow.bridge.coroutines.call
import app.flow.bridge.coroutines.start
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object v_2 {
    /** withContext: runs `block` on the scope in `context`. */
    fun m(context: CoroutineContext, block: (Any?, Any?) -> Any?, c: Continuation<Any?>?): Any? = start(c) { withContext(context) { block.call(this) } }

    /** launch: runs `block` on a new coroutine of `scope`. */
    fun f(scope: CoroutineScope, block: (Any?, Any?) -> Any?): Job = scope.launch { block.call(this) }

    /** A scope's context plus the added one. */
    fun a(context: CoroutineContext, added: CoroutineContext, flag: Boolean): CoroutineContext = context + added
}

/** The reply slot of an update. */
class l_2(active: Boolean) {
    lateinit var d: CompletableDeferred<Any?>

    /** Ties the slot to a parent job, if any. */
    fun B(parent: Job?) {
        d = CompletableDeferred(parent)
    }

    /** Waits for the reply. */
    fun R(c: Continuation<Any?>?): Any? = start(c) { d.await() }
}
