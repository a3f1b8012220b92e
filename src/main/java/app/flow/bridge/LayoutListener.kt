package app.flow.bridge

import app.flow.bridge.coroutines.ProducerCoroutine
import java.util.function.Consumer

/** The window layout listener: sends each reported layout to the producer. */
class LayoutListener(variant: Int, private val producer: ProducerCoroutine) : Consumer<Any?> {
    override fun accept(layout: Any?) {
        producer.trySend(layout)
    }
}
