/* Stand-in for androidx DataStore's preferences edit() under this build's name. */
package mc

import app.flow.bridge.coroutines.SuspendBlock
import app.flow.bridge.coroutines.call
import app.flow.bridge.coroutines.start
import kotlin.coroutines.Continuation
import l0.f0_2

object a_2 {
    /** One updateData whose transform applies `edit` to a copy of the preferences. */
    fun h(store: f0_2, edit: (Any?, Any?) -> Any?, c: Continuation<Any?>?): Any? =
        start(c) { store.updateData(SuspendBlock(null) { (it as p0.b_2).copy().also { prefs -> edit.call(prefs) } }) }
}
