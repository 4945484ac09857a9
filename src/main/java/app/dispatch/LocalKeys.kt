package app.dispatch

/** Keys of the values that a LocalScope provides: the configuration a read depends on, and the context. */
object LocalKeys {
    @JvmField val configuration: Any = "configuration"
    @JvmField val context: Any = "context"
}
