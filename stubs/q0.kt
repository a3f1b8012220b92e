/* Stand-in for Kotlin's Result check under this build's name. */
package q0

object p_2 {
    /** Throws when a body resumes with a failure, which `ya.g_2` passes as a boxed Result. */
    fun C(o: Any?) {
        (o as? Result<*>)?.getOrThrow()
    }
}
