/* Stand-in for androidx DataStore's preferences edit() under this build's name. */
package mc

import fb.p_2
import kotlin.coroutines.Continuation
import l0.f0_2
import ya.SuspendLambda
import ya.call
import ya.start

object a_2 {
    /** One updateData whose transform applies `edit` to a copy of the preferences. */
    fun h(store: f0_2, edit: p_2, c: Continuation<Any?>?): Any? =
        start(c) { store.updateData(SuspendLambda(null) { (it as p0.b_2).copy().also { prefs -> edit.call(prefs) } }) }
}
