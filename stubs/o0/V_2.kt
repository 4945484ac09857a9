// Stand-in for an R8-renamed shadow: colour, blur radius and offset (packed values).
package o0

class V_2(@JvmField val a: Long, @JvmField val b: Float, @JvmField val c: Long)
