// Stand-in for an R8-renamed helper class (u5.f_2) of a bundled library; each member hands on to the
// served library call that does its work.
package u5

import android.view.Window
import androidx.core.view.WindowCompat
import com.google.common.util.concurrent.Futures
import java.util.concurrent.Future

object f_2 {
    /** Sets whether the window's decor view fits the system windows (false: edge to edge). */
    @JvmStatic
    fun N(window: Window, decorFitsSystemWindows: Boolean) =
        WindowCompat.setDecorFitsSystemWindows(window, decorFitsSystemWindows)

    /** The value of a future that is done; its failure comes as an ExecutionException (guava's Futures.getDone). */
    @JvmStatic
    fun t(future: Future<*>): Any? = Futures.getDone(future)

    /** A work spec's generational id: its id and generation. */
    @JvmStatic
    fun r(spec: h3.o_2): Any = Pair(spec.a, spec.t)
}
