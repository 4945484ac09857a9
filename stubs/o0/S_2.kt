// Stand-in for an R8-renamed colour helper: packs an ARGB Int into a colour value.
package o0

object S_2 {
    @JvmStatic
    fun c(argb: Int): Long = argb.toLong() shl 32
}
