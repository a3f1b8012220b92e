/* Stand-in for kotlinx.coroutines' callbackFlow builder under this build's name. */
package sb

import app.flow.bridge.CoroutineTask
import app.flow.bridge.coroutines.call
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** A channel flow: `p` its context, `q` its capacity, `r` its overflow, `block` what its producer runs. */
class b_2(
    @JvmField val block: (Any?, Any?) -> Any?,
    @JvmField val p: CoroutineContext,
    @JvmField val q: Int,
    @JvmField val r: BufferOverflow,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        coroutineScope { CoroutineTask(collector, this@b_2, null, 5).call(this) }
    }
}
