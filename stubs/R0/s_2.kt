// Stand-in for an R8-renamed range of text: start [b] (included) to end [c] (excluded).
package R0

class s_2(@JvmField val b: Int, @JvmField val c: Int)
