/*
 * Runs one of six suspend bodies through a single resumable state machine. The constructor used
 * fixes `variant`. `create` builds a fresh instance carrying the same captured inputs plus the
 * call argument, and `invoke` chains `create` with `invokeSuspend`, passing the unit value as the
 * first result. `invokeSuspend` dispatches on `variant`, then on `label`, so a resumed call
 * continues after its suspending step instead of repeating it. `first`, `second` and `third` hold
 * both captured inputs and any value that must outlive a suspension. For that reason they are
 * written before `label` changes and before the suspending call.
 */
package app.flow.bridge

import android.app.Activity
import androidx.datastore.core.Data
import androidx.datastore.core.DataStoreImpl
import androidx.datastore.core.DecrementCollectors
import androidx.datastore.core.Final
import androidx.datastore.core.IsNotFinal
import androidx.datastore.core.IsNotNewer
import androidx.datastore.core.ReadException
import androidx.datastore.core.State
import androidx.datastore.core.StoreAction
import androidx.datastore.core.UnInitialized
import androidx.datastore.core.UpdateMessage
import androidx.datastore.core.ValueFlow
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.SetPreference
import androidx.datastore.preferences.core.edit
import app.flow.bridge.coroutines.CallbackFlowBuilder
import app.flow.bridge.coroutines.ChannelClosed
import app.flow.bridge.coroutines.CompletableDeferredImpl
import app.flow.bridge.coroutines.FlowOperator
import app.flow.bridge.coroutines.LaunchedBody
import app.flow.bridge.coroutines.OnCompletionFlow
import app.flow.bridge.coroutines.ProducerCoroutine
import app.flow.bridge.coroutines.SendFailed
import app.flow.bridge.coroutines.SuspendLambda
import app.flow.bridge.coroutines.ThrowingCollector
import app.flow.bridge.coroutines.awaitClose
import app.flow.bridge.coroutines.collect
import app.flow.bridge.coroutines.emit
import app.flow.bridge.coroutines.emitAll
import app.flow.bridge.coroutines.first
import app.flow.bridge.coroutines.launch
import app.flow.bridge.coroutines.newCoroutineContext
import app.flow.bridge.coroutines.throwOnFailure
import app.flow.bridge.coroutines.withContext
import java.util.concurrent.Executor
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.flow.FlowCollector

/**
 * Coroutine body shared by several suspend lambdas: [variant] selects the lambda,
 * [label] is the point at which it resumes.
 */
class CoroutineTask : SuspendLambda, (Any?, Any?) -> Any? {
    /**
     * Starts at 0 on every fresh instance and is set to the resume point just before each
     * suspending call. Any value the current variant does not expect ends in the 'resume before
     * invoke' error path.
     */
    @JvmField
    var label: Int = 0

    /**
     * Fixed at construction. `invoke`, `create` and `invokeSuspend` all branch on it, and each
     * branch casts `first`, `second` and `third` to the types its own constructor stored, so a
     * mismatched variant fails with a cast error.
     */
    @JvmField
    val variant: Int

    /**
     * Captured input in most variants. Variant 1 reuses it to keep the emitted `Data` across the
     * suspension at label 2.
     */
    @JvmField
    var first: Any? = null

    @JvmField
    val second: Any?

    @JvmField
    var third: Any? = null

    /**
     * Variant 2: `store` goes in `first` and `transform` in `second`. `third` receives the call
     * argument later, from `create`.
     */
    constructor(
        store: DataStoreImpl,
        transform: (Any?, Any?) -> Any?,
        completion: Continuation<Any?>?,
    ) : super(2, completion) {
        variant = 2
        first = store
        second = transform as SuspendLambda
    }

    /**
     * Each invocation runs on a new instance from `create`, so `label` always starts at 0. The
     * casts check the argument type per variant; variants 2 to 5 all expect a `CoroutineScope`.
     */
    override fun invoke(
        argument: Any?,
        completion: Any?,
    ): Any? =
        when (variant) {
            0 -> (create(argument as ProducerCoroutine, completion as Continuation<Any?>?) as CoroutineTask).invokeSuspend(Unit)
            1 -> (create(argument as FlowCollector<Any?>, completion as Continuation<Any?>?) as CoroutineTask).invokeSuspend(Unit)
            2 -> (create(argument as CoroutineScope, completion as Continuation<Any?>?) as CoroutineTask).invokeSuspend(Unit)
            3 -> (create(argument as CoroutineScope, completion as Continuation<Any?>?) as CoroutineTask).invokeSuspend(Unit)
            4 -> (create(argument as CoroutineScope, completion as Continuation<Any?>?) as CoroutineTask).invokeSuspend(Unit)
            else -> (create(argument as CoroutineScope, completion as Continuation<Any?>?) as CoroutineTask).invokeSuspend(Unit)
        }

    /**
     * Variants 0, 1, 2 and 5 keep `argument` in `third` for `invokeSuspend` to read.
     * Variants 3 and 4 ignore it, because their bodies do not use it.
     */
    override fun create(
        argument: Any?,
        completion: Continuation<Any?>?,
    ): Continuation<Any?>? {
        when (variant) {
            0 -> {
                val task = CoroutineTask(first as WindowLayoutTracker, second as Activity, completion, 0)
                task.third = argument
                return task
            }

            1 -> {
                val task = CoroutineTask(second as DataStoreImpl, completion)
                task.third = argument
                return task
            }

            2 -> {
                val task = CoroutineTask(first as DataStoreImpl, second as (Any?, Any?) -> Any?, completion)
                task.third = argument
                return task
            }

            3 -> return CoroutineTask(first as PreferencesBackend, second as Preferences.Key, third, completion)

            // The order is swapped because the variant 4 constructor stored `backend` in `third`,
            // `key` in `first` and `value` in `second`. Passing them back in constructor order
            // rebuilds an identical instance.
            4 -> return CoroutineTask(third as PreferencesBackend, first as Preferences.Key, second as Long?, completion)

            else -> {
                val task = CoroutineTask(first as FlowCollector<Any?>, second as CallbackFlowBuilder, completion, 5)
                task.third = argument
                return task
            }
        }
    }

    override fun invokeSuspend(o: Any?): Any? {
        when (variant) {
            0 -> {
                val tracker = first as WindowLayoutTracker
                val state = label
                // Label 1 means the awaited call has already finished, so only the incoming result
                // is checked and unit is returned.
                if (state != 0) {
                    if (state != 1) {
                        error("call to 'resume' before 'invoke' with coroutine")
                    }
                    throwOnFailure(o)
                } else {
                    throwOnFailure(o)
                    val producer = third as ProducerCoroutine
                    // The listener wraps the producer and is registered through the tracker's
                    // backend with the activity. The callback built next holds the same tracker and
                    // listener, and it is what the awaited call at label 1 receives.
                    val listener = LayoutListener(0, producer)
                    tracker.windowBackend.registerLayoutChangeCallback(second as Activity, Executor(Runnable::run), listener)
                    val unregister = UnregisterListener(0, tracker, listener)
                    // Set before the call so that a resumption lands in the label 1 branch rather
                    // than registering again.
                    label = 1
                    if (awaitClose(producer, unregister, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }

            1 -> {
                val store = second as DataStoreImpl
                val state = label
                val current: State
                val collector: FlowCollector<Any?>
                var result = o
                // Obtains the current state (resuming after its emission if needed) before following updates.
                run l1@{
                    // Variant 1 labels: 0 is the start, 1 follows reading the current state, 2
                    // follows emitting a data value, and 3 follows collecting the update flow,
                    // after which only the result check remains.
                    if (state != 0) {
                        if (state != 1) {
                            if (state != 2) {
                                if (state == 3) {
                                    throwOnFailure(result)
                                    return Unit
                                }
                                error("call to 'resume' before 'invoke' with coroutine")
                            }
                            // At label 2 the emitted value was saved in `first`, so it is restored
                            // as `current` and control skips straight to building the update flow.
                            current = first as Data
                            collector = third as FlowCollector<Any?>
                            throwOnFailure(result)
                            return@l1
                        }
                        collector = third as FlowCollector<Any?>
                        throwOnFailure(result)
                    } else {
                        throwOnFailure(result)
                        collector = third as FlowCollector<Any?>
                        // The collector is put in `third` because locals do not survive the
                        // suspension that may follow.
                        third = collector
                        label = 1
                        val read = withContext(store.scope.coroutineContext, StoreAction(store, null, 2), this)
                        if (read === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        result = read
                    }
                    current = result as State
                    // A `Data` value is emitted before updates are followed. `UnInitialized` raises
                    // an error, a `ReadException` rethrows its stored cause, and `Final` ends the
                    // body without following updates. Any other state goes straight on to updates.
                    if (current is Data) {
                        val value = current.value
                        third = collector
                        first = current
                        label = 2
                        if (collector.emit(value, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    } else {
                        if (current is UnInitialized) {
                            error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                        }
                        if (current is ReadException) {
                            throw current.readException
                        }
                        if (current is Final) {
                            return Unit
                        }
                    }
                }
                // The update flow wraps `store.inMemoryCache.flow` in three `FlowOperator` layers
                // (codes 20, 22, 21), then `ValueFlow`, then `OnCompletionFlow` with
                // `DecrementCollectors` as its completion step. The third layer's `IsNotNewer` is
                // given `current`, the state already handled above.
                val updates = store.inMemoryCache.flow
                val start = StoreAction(store, null, 0)
                val started = FlowOperator(start, updates, 20, false)
                val filter = IsNotFinal(2, null)
                val filtered = FlowOperator(started, filter, 22, false)
                val skip = IsNotNewer(current, null, 0)
                val remaining = FlowOperator(filtered, skip, 21, false)
                val mapped = ValueFlow(remaining)
                val completion = DecrementCollectors(store, null)
                val flow = OnCompletionFlow(mapped, completion)
                // Cleared because nothing after label 3 reads them. The resume path only checks
                // the result and returns.
                third = null
                first = null
                label = 3
                // A `ThrowingCollector` causes its `cause` to be thrown instead of collection
                // starting.
                if (collector is ThrowingCollector) {
                    throw collector.cause
                }
                // Unit is returned unless collection suspended, in which case the marker is passed
                // up.
                if (flow.collect(collector, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
                return Unit
            }

            2 -> {
                val store = first as DataStoreImpl
                val state = label
                if (state != 0) {
                    if (state == 1) {
                        throwOnFailure(o)
                        return o
                    }
                    error("call to 'resume' before 'invoke' with coroutine")
                } else {
                    throwOnFailure(o)
                    val scope = third as CoroutineScope
                    // The reply slot `ack` is packed into an `UpdateMessage` with
                    // `transform`, the current state and the argument's context. The message is
                    // offered to the actor's channel via `trySendResult`, which yields a
                    // `ChannelClosed`, a `SendFailed` or another value.
                    val ack = CompletableDeferredImpl(true)
                    ack.initParentJob(null)
                    val current = store.inMemoryCache.currentState()
                    val message = UpdateMessage(second as (Any?, Any?) -> Any?, ack, current, scope.coroutineContext)
                    val actor = store.writeActor
                    val sent = actor.messageQueue.trySendResult(message)
                    // A `ChannelClosed` result means the channel is closed, so its cause is thrown,
                    // or a closed-normally error when the cause is null.
                    if (sent is ChannelClosed) {
                        throw sent.cause ?: ClosedSendChannelException("Channel was closed normally")
                    }
                    if (sent !is SendFailed) {
                        // Starts the consumer when this is the first pending message.
                        if (actor.remainingMessages.delegate.getAndIncrement() == 0) {
                            launch(actor.scope, LaunchedBody(actor, null, 4))
                        }
                        label = 1
                        // Waits for the reply. A resumption at label 1 returns `o` itself as that
                        // reply.
                        return ack.await(this)
                    }
                    // A `SendFailed` result from `trySendResult` reaches this check-failed error
                    // instead of waiting for a reply.
                    error("Check failed.")
                }
            }

            3 -> {
                val state = label
                var result = o
                if (state != 0) {
                    if (state != 1) {
                        error("call to 'resume' before 'invoke' with coroutine")
                    }
                    throwOnFailure(result)
                } else {
                    throwOnFailure(result)
                    // Takes a single value from the backend's data flow through `first`,
                    // suspending at label 1 until it arrives.
                    val flow = (first as PreferencesBackend).dataStore.getData()
                    label = 1
                    result = first(flow, this)
                    if (result === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                // A null prefs object and a missing key both return `third`. For example, reading
                // an unset key yields the default passed to the constructor.
                val prefs = result as Preferences?
                if (prefs != null) {
                    val value = prefs[second as Preferences.Key]
                    if (value != null) {
                        return value
                    }
                }
                // Falls back to the default value.
                return third
            }

            4 -> {
                val state = label
                var result = o
                if (state != 0) {
                    if (state == 1) {
                        throwOnFailure(result)
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    throwOnFailure(result)
                    val store = (third as PreferencesBackend).dataStore
                    // The edit `change` carries the key and the nullable Long. It is applied through
                    // `edit` on the backend's `dataStore`, and its result is returned as-is, or the
                    // suspension marker is returned.
                    val change = SetPreference(first as Preferences.Key, second as Long?, null, 1)
                    label = 1
                    result = edit(store, change, this)
                }
                return result
            }

            else -> {
                val state = label
                var done: Any? = Unit
                if (state != 0) {
                    if (state == 1) {
                        throwOnFailure(o)
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    throwOnFailure(o)
                    val scope = third as CoroutineScope
                    val collector = first as FlowCollector<Any?>
                    val builder = second as CallbackFlowBuilder
                    val context = builder.context
                    val capacity = builder.capacity
                    // A capacity of -3 becomes `Channel.BUFFERED` before the channel is created; any
                    // other value, such as 64, passes unchanged into `Channel`.
                    val bufferCapacity = if (capacity == -3) Channel.BUFFERED else capacity
                    val overflow = builder.onBufferOverflow
                    val block = LaunchedBody(builder, null, 6)
                    val chan = Channel<Any?>(bufferCapacity, overflow)
                    // The scope's context is merged with `builder.context`.
                    val combined = newCoroutineContext(scope.coroutineContext, context, true)
                    val dispatcher = Dispatchers.Default
                    // Adds the default dispatcher when the context has none.
                    val coroContext =
                        if (combined !== dispatcher && combined[ContinuationInterceptor] == null) combined + dispatcher else combined
                    val coro = ProducerCoroutine(coroContext, chan)
                    // `coro` is built over `chan` and started atomically with `block`. `emitAll`
                    // then hands `coro` to the collector, suspending at label 1.
                    coro.start(CoroutineStart.ATOMIC, coro, block)
                    label = 1
                    // Unit is returned unless that call suspended.
                    if (emitAll(collector, coro, true, this) === COROUTINE_SUSPENDED) {
                        done = COROUTINE_SUSPENDED
                    }
                }
                return done
            }
        }
    }

    /**
     * General constructor, used by `create` for variants 0 and 5, where `first` and `second` are
     * the captured inputs and `third` is set afterwards.
     */
    constructor(
        first: Any?,
        second: Any?,
        completion: Continuation<Any?>?,
        variant: Int,
    ) : super(2, completion) {
        this.variant = variant
        this.first = first
        this.second = second
    }

    /**
     * Variant 1 keeps the store in `second`; `first` and `third` stay empty until `create` and
     * `invokeSuspend` fill them.
     */
    constructor(
        store: DataStoreImpl,
        completion: Continuation<Any?>?,
    ) : super(2, completion) {
        variant = 1
        second = store
    }

    /**
     * Variant 4 stores `backend` in `third`, `key` in `first` and `value` in `second`, the layout
     * `invokeSuspend` and `create` read back.
     */
    constructor(
        backend: PreferencesBackend,
        key: Preferences.Key,
        value: Long?,
        completion: Continuation<Any?>?,
    ) : super(2, completion) {
        variant = 4
        third = backend
        first = key
        second = value
    }

    /**
     * Variant 3 keeps `defaultValue` in `third`, which `invokeSuspend` returns when the key has no
     * stored value.
     */
    constructor(
        backend: PreferencesBackend,
        key: Preferences.Key,
        defaultValue: Any?,
        completion: Continuation<Any?>?,
    ) : super(2, completion) {
        variant = 3
        first = backend
        second = key
        third = defaultValue
    }
}
