// Stand-in for a bundled library's ordered task queue: pending tasks in order, and the task or reason
// that holds the queue back (null when nothing does).
package ordering

class OrderedQueue {
    @JvmField val pending = ArrayList<Any?>()

    @Volatile @JvmField var blocker: Any? = null
}
