// Stand-in for WorkManager's R8-renamed delayed-work tracker: hands work whose delay has passed to
// its scheduler [a].
package b3

class a_2(@JvmField val a: Scheduler) {
    fun interface Scheduler {
        fun e(spec: h3.o_2)
    }

    companion object {
        @JvmField
        val e = "DelayedWorkTracker"
    }
}
