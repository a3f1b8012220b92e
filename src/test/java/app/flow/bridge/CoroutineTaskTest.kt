/*
 * Exercises the bridge under Robolectric: preference reads and writes, the store's data flow and
 * updates, the window layout flow from registration to unregistration, and the rejection of an
 * unknown resume label by each task shape. Suspending tests run under a ten-second timeout, so a
 * flow that never ends fails instead of hanging.
 */
package app.flow.bridge

import android.app.Activity
import androidx.datastore.core.DataStoreImpl
import androidx.datastore.preferences.core.Preferences
import androidx.window.layout.adapter.WindowBackend
import app.flow.bridge.coroutines.SuspendBlock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoroutineTaskTest {
    /**
     * Builds an update transform that adds `by` to the store's Int value; for example,
     * increment(2) on 1 gives 3.
     */
    private fun increment(by: Int) = SuspendBlock(null) { (it as Int) + by }

    /** Fails a job that hangs instead of letting the run wait forever. */
    private fun timed(block: suspend CoroutineScope.() -> Unit) = runBlocking { withTimeout(10_000, block) }

    @Test
    fun readsAndWritesPreferences() = timed {
        val prefs = PreferencesBackend(DataStoreImpl(CoroutineScope(Job()), Preferences()))
        val count = Preferences.Key("count")
        val other = Preferences.Key("other")
        assertEquals(5L, prefs.read(count, 5L))
        prefs.write(count, 7L)
        prefs.write(other, 8L)
        assertEquals(7L, prefs.read(count, 5L))
        // Writing null removes the key, so the next read falls back to the default 5, while the
        // other key still holds 8.
        prefs.write(count, null)
        assertEquals(5L, prefs.read(count, 5L))
        assertEquals(8L, prefs.read(other, 0L))
    }

    @Test
    fun dataFlowEmitsCurrentValueThenUpdatesAndEndsWhenFinal() = timed {
        val job = Job()
        val store = DataStoreImpl(CoroutineScope(job), 0)
        // The flow first emits 0, whose update makes it emit 1. Completing the job then makes the
        // store final, which ends the flow so toList returns.
        val seen = store.getData().onEach { if (it == 0) store.updateData(increment(1)) else job.complete() }.toList()
        assertEquals(listOf<Any?>(0, 1), seen)
    }

    @Test
    fun updateDataReturnsTransformedValueAndFailsOnClosedChannel() = timed {
        val job = Job()
        val store = DataStoreImpl(CoroutineScope(job), 1)
        assertEquals(3, store.updateData(increment(2)))
        assertEquals(3, store.getData().first())
        job.complete()
        job.join()
        // Completing the job closes the actor's queue with no cause, so a later update fails with
        // this message.
        assertEquals("Channel was closed normally", runCatching { store.updateData(increment(1)) }.exceptionOrNull()?.message)
    }

    @Test
    fun windowFlowEmitsLayoutsInOrderAndUnregistersWhenDone() = timed {
        val backend = WindowBackend()
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // The layout is reported before collecting, so registration hands it to the listener at
        // once. Reporting landscape from onEach gives the second value, and take(2) then stops
        // collecting.
        backend.report(activity, "portrait")
        val seen = WindowLayoutTracker(backend).windowLayoutInfo(activity)
            .onEach { if (it == "portrait") backend.report(activity, "landscape") }.take(2).toList()
        assertEquals(listOf("portrait", "landscape"), seen)
        // Ending collection after two layouts must have removed the listener from the backend.
        assertTrue(backend.listeners.isEmpty())
    }

    @Test
    fun resumeAtUnknownLabelFails() {
        val store = DataStoreImpl(CoroutineScope(Job()), 0)
        val prefs = PreferencesBackend(store)
        // These tasks are built as the tracker, getData, updateData, read, write and the callback
        // flow's collect build them.
        val tasks = listOf(
            CoroutineTask(WindowLayoutTracker(WindowBackend()), null, null, 0),
            CoroutineTask(store, null),
            CoroutineTask(store, increment(0), null),
            CoroutineTask(prefs, Preferences.Key("k"), "default", null),
            CoroutineTask(prefs, Preferences.Key("k"), 1L, null),
            CoroutineTask(null, null, null, 5),
        )
        for (task in tasks) {
            // Each task must reject label 9 with this error instead of running a step.
            task.label = 9
            val error = assertThrows(IllegalStateException::class.java) { task.invokeSuspend(Unit) }
            assertEquals("call to 'resume' before 'invoke' with coroutine", error.message)
        }
    }
}
