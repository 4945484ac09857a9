// Stand-in for an R8-renamed critical section bundled under media3's package (from datatransport);
// kind 2, the only one, schedules the next upload attempt for a transport context.
package androidx.media3.common

import n4.j_2
import t4.i_2
import v4.c_2

class e_2(
    private val uploader: i_2,
    private val attempt: Int,
    private val kind: Int,
    private val transportContext: j_2,
) : c_2.CriticalSection {
    override fun execute(): Any? {
        uploader.d.a(transportContext, attempt + 1, false)
        return null
    }
}
