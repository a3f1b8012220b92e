package app.flow.bridge

import java.util.function.Consumer

/** The window layout listener: sends each reported layout to the producer. */
class i_2(variant: Int, private val producer: qb.p_2) : Consumer<Any?> {
    override fun accept(layout: Any?) {
        producer.trySend(layout)
    }
}
