/*
 * Stand-in for androidx DataStore's core, which the registries here do not serve: a small working
 * in-memory store. Its data flow and updates run through CoroutineTask.
 */
package androidx.datastore.core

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
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/** A store state with its version. */
open class State(@JvmField val version: Int)

/** Not read yet. */
class UnInitialized : State(-1)

class Data(@JvmField val value: Any?, version: Int) : State(version)

class ReadException(@JvmField val readException: Throwable) : State(-1)

/** The store's scope has ended. */
class Final : State(Int.MAX_VALUE)

class DataStoreImpl(@JvmField val scope: CoroutineScope, private val initial: Any?) {
    @JvmField
    val inMemoryCache = InMemoryCache()

    @JvmField
    val writeActor = SimpleActor(scope, this)

    /** Collectors following updates. */
    val collectors = AtomicInteger()

    init {
        scope.coroutineContext[Job]?.invokeOnCompletion {
            inMemoryCache.flow.value = Final()
            writeActor.messageQueue.close(it)
        }
    }

    /** The current state; the first read sets the initial value. */
    fun readState(): State {
        inMemoryCache.flow.update { if (it is UnInitialized) Data(initial, 0) else it }
        return inMemoryCache.currentState()
    }

    /** The current value, then each new one, until the store turns final. */
    fun getData(): Flow<Any?> = flow { CoroutineTask(this@DataStoreImpl, null).call(this) }

    /** Runs `transform` on the current value through the actor; returns the new value. */
    suspend fun updateData(transform: (Any?, Any?) -> Any?): Any? =
        coroutineScope { CoroutineTask(this@DataStoreImpl, transform, null).call(this) }
}

class InMemoryCache {
    @JvmField
    val flow = MutableStateFlow<State>(UnInitialized())

    fun currentState(): State = flow.value
}

class AtomicInt {
    @JvmField
    val delegate = AtomicInteger()
}

/** Runs update messages one at a time; `remainingMessages` counts those not yet handled. */
class SimpleActor(@JvmField val scope: CoroutineScope, private val store: DataStoreImpl) {
    @JvmField
    val messageQueue = BufferedChannel()

    @JvmField
    val remainingMessages = AtomicInt()

    /** Handles messages until none is left; a changed value is stored with the next version. */
    suspend fun run() {
        do {
            val message = messageQueue.receive() as UpdateMessage
            message.ack.deferred.completeWith(runCatching {
                val current = store.readState() as Data
                val value = withContext(message.callerContext) { message.transform.call(current.value) }
                if (value != current.value) store.inMemoryCache.flow.value = Data(value, current.version + 1)
                value
            })
        } while (remainingMessages.delegate.decrementAndGet() != 0)
    }
}

/** The caller's transform, reply slot, last state seen and context. */
class UpdateMessage(
    @JvmField val transform: (Any?, Any?) -> Any?,
    @JvmField val ack: CompletableDeferredImpl,
    lastState: State,
    @JvmField val callerContext: CoroutineContext,
)

/** Variant 2 reads the state for the data flow; variant 0 counts a collector in. */
class StoreAction(store: DataStoreImpl, completion: Continuation<Any?>?, variant: Int) :
    SuspendBlock(completion, { if (variant == 2) store.readState() else store.collectors.incrementAndGet() })

/** Keeps states while the store is not final. */
class IsNotFinal(arity: Int, completion: Continuation<Any?>?) : SuspendBlock(completion, { it !is Final })

/** Skips data no newer than `state`. */
class IsNotNewer(state: State, completion: Continuation<Any?>?, variant: Int) :
    SuspendBlock(completion, { it is Data && it.version <= state.version })

/** Counts a collector out. */
class DecrementCollectors(store: DataStoreImpl, completion: Continuation<Any?>?) :
    SuspendBlock(completion, { store.collectors.decrementAndGet() })

/** A read failure throws its cause, data gives its value, any other state is a bug. */
class ValueFlow(flow: Flow<Any?>) : Flow<Any?> by flow.map({
    when (it) {
        is ReadException -> throw it.readException
        is Data -> it.value
        else -> error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
    }
})
