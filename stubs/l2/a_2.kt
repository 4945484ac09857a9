// Stand-in for an R8-renamed API-31 helper (l2.a_2) of androidx.media's media button receiver: tells
// and casts the exception thrown when a foreground service may not be started from the background.
package l2

import android.app.ForegroundServiceStartNotAllowedException

object a_2 {
    @JvmStatic
    fun b(e: IllegalStateException): Boolean = e is ForegroundServiceStartNotAllowedException

    @JvmStatic
    fun a(e: IllegalStateException): ForegroundServiceStartNotAllowedException =
        e as ForegroundServiceStartNotAllowedException
}
