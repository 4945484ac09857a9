// Stand-in for WorkManager's R8-renamed serial executor: runs its tasks one after another on
// [executor]; each runs as a TwoArgRunnable kind 19, which schedules the next (a) under lock d.
package i3

import com.google.common.util.concurrent.TwoArgRunnable
import java.util.ArrayDeque
import java.util.concurrent.Executor

class j_2(private val executor: Executor) : Executor {
    @JvmField
    val d = Any()
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null

    override fun execute(command: Runnable) = synchronized(d) {
        tasks.add(TwoArgRunnable(this, command, 19))
        if (active == null) a()
    }

    /** Runs the next task, if any. */
    fun a() {
        active = tasks.poll()
        active?.let(executor::execute)
    }
}
