// Stand-in for an R8-renamed offset: x and y packed into a Long.
package n0

class b_2(@JvmField val a: Long)
