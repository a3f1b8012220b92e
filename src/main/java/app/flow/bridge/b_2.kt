package app.flow.bridge

import android.app.Activity
import app.flow.bridge.coroutines.CallbackFlowBuilder
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow

/** The window tracker: `q` its backend. */
class b_2(@JvmField val q: e4.a_2) {
    /** The activity's window layouts: each one the backend reports while the flow is collected. */
    fun windowLayoutInfo(activity: Activity): Flow<Any?> =
        CallbackFlowBuilder(CoroutineTask(this, activity, null, 0), EmptyCoroutineContext, Channel.BUFFERED, BufferOverflow.SUSPEND)
}
