/* Stand-in for the device's window layout service: a plain in-memory backend, as no device is here. */
package androidx.window.layout.adapter

import android.app.Activity
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.function.Consumer

class WindowBackend {
    /** Registered listeners, each with its activity and executor. */
    val listeners = ConcurrentHashMap<Consumer<Any?>, Pair<Activity, Executor>>()
    private val layouts = ConcurrentHashMap<Activity, Any>()

    /** Registers `listener` and reports the activity's current layout, if one is known. */
    fun registerLayoutChangeCallback(activity: Activity, executor: Executor, listener: Consumer<Any?>) {
        listeners[listener] = activity to executor
        layouts[activity]?.let { executor.execute { listener.accept(it) } }
    }

    fun unregisterLayoutChangeCallback(listener: Consumer<Any?>) {
        listeners.remove(listener)
    }

    /** Reports a new layout for `activity` to its listeners, as the device would. */
    fun report(activity: Activity, layout: Any) {
        layouts[activity] = layout
        listeners.forEach { (listener, target) -> if (target.first === activity) target.second.execute { listener.accept(layout) } }
    }
}
