/* Stand-in for DataStore's mapping of states to values under this build's name. */
package k4

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import l0.d_2
import l0.r0_2

/** A read failure throws its cause, data gives its value, any other state is a bug. */
class i0_2(flow: Flow<Any?>) : Flow<Any?> by flow.map({
    when (it) {
        is r0_2 -> throw it.b
        is d_2 -> it.b
        else -> error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
    }
})
