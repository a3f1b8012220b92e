/* Stand-in for Kotlin's error() under this build's name. */
package g0

object b_2 {
    fun l(message: String): Unit = throw IllegalStateException(message)
}
