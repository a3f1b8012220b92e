/* Stand-ins for the kotlinx.coroutines members that CoroutineTask calls under this build's names. */
package app.flow.bridge

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.CoroutineContext
import wa.c_2
import ya.start

/** The scope's coroutineContext. */
fun CoroutineScope.a(): CoroutineContext = coroutineContext

/** The context's element for `key`. */
fun <E : CoroutineContext.Element> CoroutineContext.d(key: CoroutineContext.Key<E>): E? = get(key)

/** The context plus `other`. */
fun CoroutineContext.h(other: CoroutineContext): CoroutineContext = plus(other)

/** Emits `value`: Unit, or the suspension marker. */
fun FlowCollector<Any?>.g(value: Any?, c: c_2): Any? = start(c) { emit(value) }
