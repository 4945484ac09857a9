// Stand-in for an R8-renamed clock: a() reads the time since boot, in milliseconds.
package d4

import android.os.SystemClock

object o_2 {
    @JvmStatic
    fun a(): Long = SystemClock.uptimeMillis()
}
