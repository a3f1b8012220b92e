/* Stand-in for kotlinx.coroutines' onStart, takeWhile and dropWhile under this build's name. */
package io.flutter.plugin.platform

import app.flow.bridge.coroutines.call
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile

/** Code 20: onStart (`a` the action, `b` the flow); 22: takeWhile and 21: dropWhile (`a` the flow, `b` the predicate). */
@Suppress("UNCHECKED_CAST")
class u_2(a: Any?, b: Any?, code: Int, flag: Boolean) : Flow<Any?> by when (code) {
    20 -> (b as Flow<Any?>).onStart { (a as (Any?, Any?) -> Any?).call(this) }
    22 -> (a as Flow<Any?>).takeWhile { (b as (Any?, Any?) -> Any?).call(it) as Boolean }
    else -> (a as Flow<Any?>).dropWhile { (b as (Any?, Any?) -> Any?).call(it) as Boolean }
}
