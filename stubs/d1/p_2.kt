// Stand-in for an R8-renamed text transform: horizontal scale and skew.
package d1

class p_2(@JvmField val a: Float, @JvmField val b: Float)
