package app.flow.bridge

import android.app.Activity
import androidx.window.layout.adapter.WindowBackend
import app.flow.bridge.coroutines.CallbackFlowBuilder
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow

/** Follows activities' window layouts through the backend. */
class WindowLayoutTracker(@JvmField val windowBackend: WindowBackend) {
    /** The activity's window layouts: each one the backend reports while the flow is collected. */
    fun windowLayoutInfo(activity: Activity): Flow<Any?> =
        CallbackFlowBuilder(CoroutineTask(this, activity, null, 0), EmptyCoroutineContext, Channel.BUFFERED, BufferOverflow.SUSPEND)
}
