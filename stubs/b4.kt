/* Stand-in for the suspend lambdas of a channel flow's producer and a DataStore actor. */
package b4

import kotlin.coroutines.Continuation
import l0.Actor
import ya.SuspendLambda
import ya.call

/** Variant 6 runs a channel flow's block on the producer scope; variant 4 is a DataStore actor's loop. */
class b_2(target: Any?, completion: Continuation<Any?>?, variant: Int) :
    SuspendLambda(completion, { if (variant == 6) (target as sb.b_2).block.call(it) else (target as Actor).run() })
