// Stand-in for an R8-renamed text range value, packed as by F_2.b.
package R0

class N_2(@JvmField val a: Long)
