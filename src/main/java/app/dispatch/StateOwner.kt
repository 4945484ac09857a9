package app.dispatch

/** Holds the latest value collected from a flow (see autoCollectAction). */
class StateOwner {
    @Volatile @JvmField var value: Any? = null
}
