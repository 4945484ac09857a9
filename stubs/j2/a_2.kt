// Stand-in for androidx.loader's R8-renamed load task: whether it was cancelled (c), its loader (f)
// and its status (b; 3 = finished).
package j2

import java.util.concurrent.atomic.AtomicBoolean

class a_2(@JvmField val f: Loader) {
    /** The loader that receives the task's result. */
    interface Loader {
        fun dispatchOnCancelled(task: a_2, data: Any?)

        fun dispatchOnLoadComplete(task: a_2, data: Any?)
    }

    @JvmField
    val c = AtomicBoolean()
    @JvmField
    var b = 1
}
