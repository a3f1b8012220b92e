/*
 * Stand-in for androidx DataStore's core, which the registries here do not serve: a small working
 * in-memory store under this build's names. Its data flow and updates run through CoroutineTask.
 */
package l0

import app.flow.bridge.CoroutineTask
import app.flow.bridge.coroutines.BufferedChannel
import app.flow.bridge.coroutines.CompletableDeferredImpl
import app.flow.bridge.coroutines.SuspendBlock
import app.flow.bridge.coroutines.call
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/** A store state with its version. */
open class y0_2(@JvmField val version: Int)

/** Not read yet. */
class z0_2 : y0_2(-1)

/** Data: the value in `b`. */
class d_2(@JvmField val b: Any?, version: Int) : y0_2(version)

/** A read failure: the cause in `b`. */
class r0_2(@JvmField val b: Throwable) : y0_2(-1)

/** Final: the store's scope has ended. */
class p0_2 : y0_2(Int.MAX_VALUE)

/** The store: `r` its scope, `w` its state, `A` its actor. */
class f0_2(@JvmField val r: CoroutineScope, private val initial: Any?) {
    @JvmField
    val w = StateHolder()

    @JvmField
    val A = Actor(r, this)

    /** Collectors following updates. */
    val collectors = AtomicInteger()

    init {
        r.coroutineContext[Job]?.invokeOnCompletion {
            w.q.value = p0_2()
            A.r.close(it)
        }
    }

    /** The current state; the first read sets the initial value. */
    fun read(): y0_2 {
        w.q.update { if (it is z0_2) d_2(initial, 0) else it }
        return w.K()
    }

    /** The current value, then each new one, until the store turns final. */
    fun getData(): Flow<Any?> = flow { CoroutineTask(this@f0_2, null).call(this) }

    /** Runs `transform` on the current value through the actor; returns the new value. */
    suspend fun updateData(transform: (Any?, Any?) -> Any?): Any? = coroutineScope { CoroutineTask(this@f0_2, transform, null).call(this) }
}

/** Holds the state: `q` follows it, `K()` reads it. */
class StateHolder {
    @JvmField
    val q = MutableStateFlow<y0_2>(z0_2())

    fun K(): y0_2 = q.value
}

/** Runs update messages one at a time: `r` the messages, `s` counts those not yet handled, `p` the scope. */
class Actor(@JvmField val p: CoroutineScope, private val store: f0_2) {
    @JvmField
    val r = BufferedChannel()

    @JvmField
    val s = l.f_2()

    /** Handles messages until none is left; a changed value is stored with the next version. */
    suspend fun run() {
        do {
            val message = r.receive() as q0_2
            message.ack.deferred.completeWith(runCatching {
                val current = store.read() as d_2
                val value = withContext(message.context) { message.transform.call(current.b) }
                if (value != current.b) store.w.q.value = d_2(value, current.version + 1)
                value
            })
        } while (s.q.decrementAndGet() != 0)
    }
}

/** An update message: the caller's transform, reply slot, last state seen and context. */
class q0_2(@JvmField val transform: (Any?, Any?) -> Any?, @JvmField val ack: CompletableDeferredImpl, state: y0_2, @JvmField val context: CoroutineContext)

/** Variant 2 reads the state for the data flow; variant 0 counts a collector in. */
class n_2(store: f0_2, completion: Continuation<Any?>?, variant: Int) :
    SuspendBlock(completion, { if (variant == 2) store.read() else store.collectors.incrementAndGet() })

/** Keeps states while the store is not final. */
class o_2(arity: Int, completion: Continuation<Any?>?) : SuspendBlock(completion, { it !is p0_2 })

/** Skips data no newer than `state`. */
class p_2(state: y0_2, completion: Continuation<Any?>?, variant: Int) :
    SuspendBlock(completion, { it is d_2 && it.version <= state.version })

/** Counts a collector out. */
class q_2(store: f0_2, completion: Continuation<Any?>?) : SuspendBlock(completion, { store.collectors.decrementAndGet() })
