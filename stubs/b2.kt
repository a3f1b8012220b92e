/* Stand-in for an executor under this build's name. */
package b2

import java.util.concurrent.Executor

/** Runs each task at once on the calling thread. */
class a_2(variant: Int) : Executor {
    override fun execute(command: Runnable) = command.run()
}
