/*
 * Returns a coroutine body that collects the shared flow into a collector for owner and never
 * completes normally.
 */
package app.dispatch

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow

fun autoCollectAction(flow: SharedFlow<Any?>, owner: StateOwner): suspend CoroutineScope.() -> Nothing = {
    flow.collect(OwnerCollector(owner, 0))
}
