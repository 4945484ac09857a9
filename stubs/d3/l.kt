// Stand-in for WorkManager's R8-renamed constraint tracking. It watches a spec's constraints on a
// dispatcher until cancelled; no constraint controller exists here, so no change is ever reported.
package d3

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch

object l {
    @JvmStatic
    fun a(tracker: Any?, spec: h3.o_2, dispatcher: CoroutineDispatcher, listener: Any?): Job =
        CoroutineScope(dispatcher).launch { awaitCancellation() }
}
