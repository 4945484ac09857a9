// Stand-in for datatransport's R8-renamed SynchronizationGuard: runs a critical section exclusively.
package v4

interface c_2 {
    fun r(section: CriticalSection): Any?

    fun interface CriticalSection {
        fun execute(): Any?
    }
}
