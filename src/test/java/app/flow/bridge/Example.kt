package app.flow.bridge

import android.app.Activity
import app.flow.bridge.coroutines.SuspendBlock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import l0.f0_2
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Runs each job once, as an app would: `mvn -B -q test -Dtest=Example`. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() = runBlocking {
        val prefs = p7.b_2(f0_2(CoroutineScope(Job()), p0.b_2()))
        val launches = p0.d_2("launches")
        prefs.write(launches, 3L)
        println("preference launches: ${prefs.read(launches, 0L)}, unset: ${prefs.read(p0.d_2("unset"), -1L)}")

        val job = Job()
        val store = f0_2(CoroutineScope(job), "draft")
        val publish = SuspendBlock(null) { (it as String).uppercase() }
        val followed = store.getData().onEach { if (it == "draft") store.updateData(publish) else job.complete() }.toList()
        println("store data followed across an update: $followed")
        println("store updated to: ${f0_2(CoroutineScope(Job()), 41).updateData(SuspendBlock(null) { (it as Int) + 1 })}")

        val backend = e4.a_2()
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        backend.report(activity, "portrait")
        val layouts = b_2(backend).windowLayoutInfo(activity)
            .onEach { if (it == "portrait") backend.report(activity, "landscape") }.take(2).toList()
        println("window layouts: $layouts, listeners left: ${backend.listeners.size}")
    }
}
