package app.flow.bridge

/** Run when the producer closes: unregisters the listener from the tracker's backend. */
class UnregisterListener(
    variant: Int,
    private val tracker: WindowLayoutTracker,
    private val listener: LayoutListener,
) : () -> Unit {
    override fun invoke() = tracker.windowBackend.unregisterLayoutChangeCallback(listener)
}
