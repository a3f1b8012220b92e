/* Stand-in for kotlinx.coroutines' emit under this build's name. */
package app.flow.bridge

import app.flow.bridge.coroutines.start
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.FlowCollector

/** Emits `value`: Unit, or the suspension marker. */
fun FlowCollector<Any?>.g(value: Any?, c: Continuation<Any?>?): Any? = start(c) { emit(value) }
