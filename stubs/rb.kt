/* Stand-in names for kotlinx.coroutines' flow collectors and terminal operators, handing on to them. */
package rb

import app.flow.bridge.coroutines.call
import app.flow.bridge.coroutines.start
import kotlin.coroutines.Continuation
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onCompletion

/** A collector that throws `p`. */
class t_2(@JvmField val p: Throwable) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = throw p
}

/** onCompletion: `action` runs with the cause once `flow` ends. */
class i_2(flow: Flow<Any?>, action: (Any?, Any?) -> Any?) : Flow<Any?> by flow.onCompletion({ action.call(it) }) {
    fun C(collector: FlowCollector<Any?>, c: Continuation<Any?>?): Any? = start(c) { collect(collector) }
}

object r_2 {
    /** emitAll from a channel, which is consumed (cancelled) when emitting ends. */
    fun b(collector: FlowCollector<Any?>, channel: ReceiveChannel<Any?>, consume: Boolean, c: Continuation<Any?>?): Any? =
        start(c) { collector.emitAll(channel) }

    /** first(). */
    fun c(flow: Flow<Any?>, c: Continuation<Any?>?): Any? = start(c) { flow.first() }
}
