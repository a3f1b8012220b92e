/* Stand-ins for kotlinx.coroutines' builders and deferred as compiled code calls them, handing on to kotlinx.coroutines. */
package app.flow.bridge.coroutines

import androidx.datastore.core.SimpleActor
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Runs `block` on the scope in `context`. */
fun withContext(context: CoroutineContext, block: (Any?, Any?) -> Any?, c: Continuation<Any?>?): Any? =
    start(c) { withContext(context) { block.call(this) } }

/** Runs `block` on a new coroutine of `scope`. */
fun launch(scope: CoroutineScope, block: (Any?, Any?) -> Any?): Job = scope.launch { block.call(this) }

/** A scope's context plus the added one. */
fun newCoroutineContext(context: CoroutineContext, added: CoroutineContext, isNewCoroutine: Boolean): CoroutineContext =
    context + added

/** The reply slot of an update. */
class CompletableDeferredImpl(active: Boolean) {
    lateinit var deferred: CompletableDeferred<Any?>

    /** Ties the slot to a parent job, if any. */
    fun initParentJob(parent: Job?) {
        deferred = CompletableDeferred(parent)
    }

    /** Waits for the reply. */
    fun await(c: Continuation<Any?>?): Any? = start(c) { deferred.await() }
}

/** Variant 6 runs a channel flow's block on the producer scope; variant 4 is a DataStore actor's loop. */
class LaunchedBody(target: Any?, completion: Continuation<Any?>?, variant: Int) :
    SuspendBlock(completion, { if (variant == 6) (target as CallbackFlowBuilder).block.call(it) else (target as SimpleActor).run() })
