// Stand-in for kotlinx.coroutines' R8-renamed limited dispatcher (one task at a time on [d]); its
// worker is com.google.common.util.concurrent.TwoArgRunnable kind 12.
package V5

import com.google.common.util.concurrent.TwoArgRunnable
import java.util.ArrayDeque
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

class g_2(@JvmField val d: CoroutineDispatcher) : CoroutineDispatcher() {
    private val queue = ArrayDeque<Runnable>()
    private var running = false

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        synchronized(queue) {
            queue.add(block)
            if (running) return
            running = true
        }
        d.dispatch(this, TwoArgRunnable(b0(), this, 12))
    }

    /** The next queued task, or null (and the worker ends) when there is none. */
    fun b0(): Runnable? = synchronized(queue) { queue.poll().also { if (it == null) running = false } }
}
