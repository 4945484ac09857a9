// Stand-in for an R8-renamed app-start state (one per process): d is set once the first frame is drawn.
package Q3

import java.util.concurrent.atomic.AtomicBoolean

class w_2 {
    @JvmField
    val d = AtomicBoolean()

    companion object {
        private val instance = w_2()

        @JvmStatic
        fun a() = instance
    }
}
