// Stand-in for an R8-renamed baseline shift: a multiplier of the font size.
package d1

class a_2(@JvmField val a: Float)
