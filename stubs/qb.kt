/* Stand-in names for kotlinx.coroutines' channels and channel-flow producer, handing on to them. */
package qb

import app.flow.bridge.coroutines.call
import app.flow.bridge.coroutines.start
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

object j {
    /** awaitClose: waits until the producer's channel closes, then runs `block`. */
    fun b(producer: p_2, block: () -> Unit, c: Continuation<Any?>?): Any? = start(c) {
        try {
            suspendCancellableCoroutine<Unit> { cont -> producer.invokeOnClose { cont.resume(Unit) } }
        } finally {
            block()
        }
    }
}

/** The producer scope of a channel flow, and the channel that its collector reads. */
class p_2(private val context: CoroutineContext, private val chan: Channel<Any?>) : Channel<Any?> by chan {
    private var job: Job? = null

    /** Starts `block` on `receiver` with `start`; the channel closes when `block` ends. */
    fun T(start: CoroutineStart, receiver: p_2, block: (Any?, Any?) -> Any?) {
        job = CoroutineScope(context).launch(start = start) { block.call(receiver) }
        job!!.invokeOnCompletion { chan.close(it) }
    }

    /** A collector that stops reading cancels the producer too. */
    override fun cancel(cause: CancellationException?) {
        chan.cancel(cause)
        job?.cancel(cause)
    }
}

/** A message channel: `f` offers an element. */
class c_2 : Channel<Any?> by Channel(Channel.UNLIMITED) {
    /** An `h_2` when closed, an `i_2` when the offer failed otherwise, Unit when sent. */
    fun f(element: Any?): Any? {
        val result = trySend(element)
        // A channel closed normally fails sends with its own ClosedSendChannelException: no cause.
        val cause = result.exceptionOrNull().takeUnless { it is ClosedSendChannelException }
        return if (result.isClosed) h_2(cause) else if (result.isFailure) i_2() else Unit
    }
}

/** A failed offer. */
open class i_2

/** An offer to a closed channel: the cause in `a`, null when closed normally. */
class h_2(@JvmField val a: Throwable?) : i_2()
