// Stand-in for R8-renamed text state savers. Each keeps a value as itself, so restoring (b, or the
// function c) gives back the value that was saved.
package R0

object E_2 {
    class Saver {
        @JvmField
        val c: (Any?) -> Any? = { it }

        fun b(saved: Any): Any? = c(saved)
    }

    /** Annotation ranges. */
    @JvmField
    val a = Saver()

    /** Span styles. */
    @JvmField
    val h = Saver()

    /** Text units. */
    @JvmField
    val q = Saver()

    /** Offsets. */
    @JvmField
    val r = Saver()
}
