// Stand-in for an R8-renamed text unit type, kept in the high bits of a packed text unit.
package f1

class p_2(@JvmField val a: Long)
