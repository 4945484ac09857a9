// Stand-in for an R8-renamed text style value: a font weight.
package V0

class H_2(@JvmField val a: Int)
