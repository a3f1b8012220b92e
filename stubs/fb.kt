/* Stand-in for Kotlin's one-argument suspend function type under this build's name. */
package fb

interface p_2 {
    /** Takes the argument and the continuation; returns the result or the suspension marker. */
    fun f(o: Any?, o1: Any?): Any?
}
