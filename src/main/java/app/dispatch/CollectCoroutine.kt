package app.dispatch

import jobs.TaskScope
import streams.SharedStream

/**
 * Typed Nothing: the collection never returns normally, only by cancellation or exception.
 */
fun autoCollectAction(flow: SharedStream, owner: StateOwner): suspend TaskScope.() -> Nothing = {
    flow.collect(OwnerCollector(owner, 0))
}
