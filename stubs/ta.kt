/* Stand-in for Kotlin's Unit under this build's name. */
package ta

object h_2 {
    val a = Unit
}
