// Stand-in for an R8-renamed text unit: a value and its unit type, packed by y0.d_2.S.
package f1

class o_2(@JvmField val a: Long) {
    companion object {
        /** No value given. */
        @JvmField
        val c: Long = y0.d_2.S(Float.NaN, 0L)
    }
}
