// Stand-in for datatransport's R8-renamed SQLite event store, which is also the synchronization
// guard: events are kept in memory (their times in ms), critical sections run under one lock.
package u4

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import v4.a_2
import v4.c_2

class g_2(private val maxAgeMs: Long = TimeUnit.DAYS.toMillis(7)) : d_2, c_2 {
    @JvmField val eventTimesMs = ArrayList<Long>()
    private val lock = ReentrantLock()

    override fun cleanUp(): Int = synchronized(eventTimesMs) {
        val oldest = System.currentTimeMillis() - maxAgeMs
        val before = eventTimesMs.size
        eventTimesMs.removeAll { it < oldest }
        before - eventTimesMs.size
    }

    override fun r(section: c_2.CriticalSection): Any? {
        if (!lock.tryLock(10, TimeUnit.SECONDS)) throw a_2("Timed out while trying to acquire the lock.")
        try {
            return section.execute()
        } finally {
            lock.unlock()
        }
    }
}
