/* Stand-ins for the kotlinx.coroutines members that CoroutineTask calls under this build's names. */
package app.flow.bridge

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import ya.start

/** The scope's coroutineContext. */
fun CoroutineScope.a(): CoroutineContext = coroutineContext

/** The context's element for `key`. */
fun <E : CoroutineContext.Element> CoroutineContext.d(key: CoroutineContext.Key<E>): E? = get(key)

/** The context plus `other`. */
fun CoroutineContext.h(other: CoroutineContext): CoroutineContext = plus(other)

/** Emits `value`: Unit, or the suspension marker. */
fun FlowCollector<Any?>.g(value: Any?, c: Continuation<Any?>?): Any? = start(c) { emit(value) }
