// Stand-in for datatransport's R8-renamed Uploader: a is the context, c the event store, d the work
// scheduler, f the synchronization guard. No transport backend is reachable here, so an upload sends
// nothing (ConnectRetryRunnable kind 1 decides between uploading now and rescheduling).
package t4

import android.content.Context
import n4.j_2
import u4.d_2
import v4.c_2

class i_2(
    @JvmField val a: Context,
    @JvmField val c: d_2?,
    @JvmField val d: Scheduler,
    @JvmField val f: c_2,
) {
    /** Uploads the events pending for [transportContext]. */
    fun a(transportContext: j_2, attempt: Int) {}

    fun interface Scheduler {
        /** Schedules upload [attempt] for [transportContext]; [force] replaces one already scheduled. */
        fun a(transportContext: j_2, attempt: Int, force: Boolean)
    }
}
