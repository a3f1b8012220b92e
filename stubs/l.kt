/* Stand-in for an atomic counter holder under this build's name. */
package l

import java.util.concurrent.atomic.AtomicInteger

class f_2 {
    @JvmField
    val q = AtomicInteger()
}
