/* Stand-ins for kotlinx.coroutines' channel-flow producer and channel send results, which it keeps internal, handing on to its channels. */
package app.flow.bridge.coroutines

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

/** Waits until the producer's channel closes, then runs `block`. */
fun awaitClose(producer: ProducerCoroutine, block: () -> Unit, c: Continuation<Any?>?): Any? = start(c) {
    try {
        suspendCancellableCoroutine<Unit> { cont -> producer.invokeOnClose { cont.resume(Unit) } }
    } finally {
        block()
    }
}

/** The producer scope of a channel flow, and the channel that its collector reads. */
class ProducerCoroutine(private val context: CoroutineContext, private val chan: Channel<Any?>) : Channel<Any?> by chan {
    private var job: Job? = null

    /** Starts `block` on `receiver` with `start`; the channel closes when `block` ends. */
    fun start(start: CoroutineStart, receiver: ProducerCoroutine, block: (Any?, Any?) -> Any?) {
        job = CoroutineScope(context).launch(start = start) { block.call(receiver) }
        job!!.invokeOnCompletion { chan.close(it) }
    }

    /** A collector that stops reading cancels the producer too. */
    override fun cancel(cause: CancellationException?) {
        chan.cancel(cause)
        job?.cancel(cause)
    }
}

/** A message channel whose sends answer as compiled code sees them. */
class BufferedChannel : Channel<Any?> by Channel(Channel.UNLIMITED) {
    /** A [ChannelClosed] when closed, a [SendFailed] when the offer failed otherwise, Unit when sent. */
    fun trySendResult(element: Any?): Any? {
        val result = trySend(element)
        // A channel closed normally fails sends with its own ClosedSendChannelException: no cause.
        val cause = result.exceptionOrNull().takeUnless { it is ClosedSendChannelException }
        return if (result.isClosed) ChannelClosed(cause) else if (result.isFailure) SendFailed() else Unit
    }
}

/** A failed offer. */
open class SendFailed

/** An offer to a closed channel: the cause, null when closed normally. */
class ChannelClosed(@JvmField val cause: Throwable?) : SendFailed()
