// Stand-in for an R8-renamed text decoration: a mask of decoration flags.
package d1

class l(@JvmField val a: Int)
