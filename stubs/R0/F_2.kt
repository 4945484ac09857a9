// Stand-in for an R8-renamed text helper: packs two Ints (a range's start and end) into a Long.
package R0

object F_2 {
    @JvmStatic
    fun b(start: Int, end: Int): Long = (start.toLong() shl 32) or (end.toLong() and 0xFFFFFFFFL)
}
