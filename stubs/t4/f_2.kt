// Stand-in for a datatransport critical section (R8-renamed t4.f_2); kind 0, the only one, cleans up
// the event store.
package t4

import u4.d_2
import v4.c_2

class f_2(private val store: d_2, private val kind: Int) : c_2.CriticalSection {
    override fun execute(): Any? = store.cleanUp()
}
