package app.flow.bridge

/** Run when the producer closes: unregisters the listener from the tracker's backend. */
class j(variant: Int, private val tracker: b_2, private val listener: i_2) : () -> Unit {
    override fun invoke() = tracker.q.unregister(listener)
}
