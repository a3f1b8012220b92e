/* Stand-in for Kotlin's suspension marker under this build's name. */
package xa

object a_2 {
    val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}
