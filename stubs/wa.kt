/* Stand-in for Kotlin's continuation types under this build's names, handing on to kotlin.coroutines. */
package wa

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/** A continuation; a lambda built before it runs has none yet, hence nullable. */
typealias c_2 = Continuation<Any?>?

object d_2 {
    /** The ContinuationInterceptor key. */
    @JvmField
    val p: CoroutineContext.Key<ContinuationInterceptor> = ContinuationInterceptor
}
