// Stand-in for an R8-renamed text indent: first line and other lines, as packed text units.
package d1

class q_2(@JvmField val a: Long, @JvmField val b: Long)
