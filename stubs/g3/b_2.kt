// Stand-in for WorkManager's R8-renamed greedy scheduler: which work it tracks (f) and the
// constraint-tracking job of each (g), both under lock c.
package g3

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job

class b_2(@JvmField val a: Work, @JvmField val b: TaskExecutor, @JvmField val h: Any?) {
    /** The work manager's parts that the scheduler reads: its processor [f]. */
    class Work(@JvmField val f: Processor)

    /** Runs the work; [c] gives the worker running the work with an id, under lock [k]. */
    class Processor {
        @JvmField
        val k = Any()
        @JvmField
        val running = HashMap<String, a3.K_2>()

        fun c(id: String): a3.K_2? = running[id]
    }

    /** The dispatcher [b] that background tasks run on. */
    class TaskExecutor(@JvmField val b: CoroutineDispatcher)

    @JvmField
    val c = Any()
    @JvmField
    val f = HashMap<Any, h3.o_2>()
    @JvmField
    val g = HashMap<Any, Job>()
}
