// Stand-in for an R8-renamed annotated text value: its annotation ranges (or none) and its text.
package R0

class g_2(@JvmField val a: List<Any?>?, @JvmField val b: String)
