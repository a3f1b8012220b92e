/*
 * Runs each bridge once and prints the results: a preference write and read plus an unset default,
 * a store followed across one update, and a window layout flow.
 */
package app.flow.bridge

import android.app.Activity
import androidx.datastore.core.DataStoreImpl
import androidx.datastore.preferences.core.Preferences
import androidx.window.layout.adapter.WindowBackend
import app.flow.bridge.coroutines.SuspendBlock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Runs each job once, as an app would: `mvn -B -q test -Dtest=Example`. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() = runBlocking {
        val prefs = PreferencesBackend(DataStoreImpl(CoroutineScope(Job()), Preferences()))
        val launches = Preferences.Key("launches")
        prefs.write(launches, 3L)
        // Prints 3 for the written key and the default -1 for the key never written.
        println("preference launches: ${prefs.read(launches, 0L)}, unset: ${prefs.read(Preferences.Key("unset"), -1L)}")

        val job = Job()
        val store = DataStoreImpl(CoroutineScope(job), "draft")
        val publish = SuspendBlock(null) { (it as String).uppercase() }
        // The flow emits "draft", whose update to "DRAFT" is emitted next. Completing the job then
        // ends the flow, giving [draft, DRAFT].
        val followed = store.getData().onEach { if (it == "draft") store.updateData(publish) else job.complete() }.toList()
        println("store data followed across an update: $followed")
        // The transform adds one, so this update returns 42.
        println("store updated to: ${DataStoreImpl(CoroutineScope(Job()), 41).updateData(SuspendBlock(null) { (it as Int) + 1 })}")

        val backend = WindowBackend()
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        backend.report(activity, "portrait")
        val layouts = WindowLayoutTracker(backend).windowLayoutInfo(activity)
            .onEach { if (it == "portrait") backend.report(activity, "landscape") }.take(2).toList()
        // Prints [portrait, landscape] and 0 listeners, since take(2) ends collection and the
        // listener is unregistered.
        println("window layouts: $layouts, listeners left: ${backend.listeners.size}")
    }
}
