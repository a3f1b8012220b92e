/* Stand-in for the suspend lambdas of a channel flow's producer and a DataStore actor. */
package b4

import app.flow.bridge.coroutines.SuspendBlock
import app.flow.bridge.coroutines.call
import kotlin.coroutines.Continuation
import l0.Actor

/** Variant 6 runs a channel flow's block on the producer scope; variant 4 is a DataStore actor's loop. */
class b_2(target: Any?, completion: Continuation<Any?>?, variant: Int) :
    SuspendBlock(completion, { if (variant == 6) (target as sb.b_2).block.call(it) else (target as Actor).run() })
