/* Stand-ins for kotlinx.coroutines' flow builders and operators as compiled code calls them, handing on to kotlinx.coroutines. */
package app.flow.bridge.coroutines

import app.flow.bridge.CoroutineTask
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile

/** Emits `value`: Unit, or the suspension marker. */
fun FlowCollector<Any?>.emit(value: Any?, c: Continuation<Any?>?): Any? = start(c) { emit(value) }

/** Collects the flow into `collector`: Unit, or the suspension marker. */
fun Flow<Any?>.collect(collector: FlowCollector<Any?>, c: Continuation<Any?>?): Any? = start(c) { collect(collector) }

/** Emits all from a channel, which is consumed (cancelled) when emitting ends. */
fun emitAll(collector: FlowCollector<Any?>, channel: ReceiveChannel<Any?>, consume: Boolean, c: Continuation<Any?>?): Any? =
    start(c) { collector.emitAll(channel) }

/** The flow's first value. */
fun first(flow: Flow<Any?>, c: Continuation<Any?>?): Any? = start(c) { flow.first() }

/** A collector that throws `cause`. */
class ThrowingCollector(@JvmField val cause: Throwable) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = throw cause
}

/** `action` runs with the cause once `flow` ends. */
class OnCompletionFlow(flow: Flow<Any?>, action: (Any?, Any?) -> Any?) : Flow<Any?> by flow.onCompletion({ action.call(it) })

/** Code 20: onStart (`a` the action, `b` the flow); 22: takeWhile and 21: dropWhile (`a` the flow, `b` the predicate). */
@Suppress("UNCHECKED_CAST")
class FlowOperator(a: Any?, b: Any?, code: Int, flag: Boolean) : Flow<Any?> by when (code) {
    20 -> (b as Flow<Any?>).onStart { (a as (Any?, Any?) -> Any?).call(this) }
    22 -> (a as Flow<Any?>).takeWhile { (b as (Any?, Any?) -> Any?).call(it) as Boolean }
    else -> (a as Flow<Any?>).dropWhile { (b as (Any?, Any?) -> Any?).call(it) as Boolean }
}

/** A callback flow: its context, capacity, overflow, and the block that its producer runs. */
class CallbackFlowBuilder(
    @JvmField val block: (Any?, Any?) -> Any?,
    @JvmField val context: CoroutineContext,
    @JvmField val capacity: Int,
    @JvmField val onBufferOverflow: BufferOverflow,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        coroutineScope { CoroutineTask(collector, this@CallbackFlowBuilder, null, 5).call(this) }
    }
}
