/* Stand-in for the preferences backend over the in-memory DataStore; its calls start CoroutineTask variants 3 and 4. */
package p7

import app.flow.bridge.CoroutineTask
import app.flow.bridge.coroutines.call
import kotlinx.coroutines.coroutineScope
import l0.f0_2
import p0.d_2

/** The preferences backend: `c` its store. */
class b_2(@JvmField val c: f0_2) {
    /** The value stored under `key`, or `defaultValue` when it is unset. */
    suspend fun read(key: d_2, defaultValue: Any?): Any? =
        coroutineScope { CoroutineTask(this@b_2, key, defaultValue, null).call(this) }

    /** Stores `value` under `key`; null removes the key. */
    suspend fun write(key: d_2, value: Long?) {
        coroutineScope { CoroutineTask(this@b_2, key, value, null).call(this) }
    }
}
