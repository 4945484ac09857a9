// Stand-in for an R8-renamed colour value (packed as by S_2.c).
package o0

class u_2(@JvmField val a: Long) {
    companion object {
        /** No colour given: a value that no ARGB colour packs to. */
        @JvmField
        val m: Long = 16L
    }
}
