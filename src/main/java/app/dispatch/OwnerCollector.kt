package app.dispatch

import kotlinx.coroutines.flow.FlowCollector

/** Collects a flow into [owner]; kind 0, the only one, stores each value as the owner's value. */
class OwnerCollector(@JvmField val owner: StateOwner, @JvmField val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        owner.value = value
    }
}
