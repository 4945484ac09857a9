// Stand-in for Glide's R8-renamed executor thread factory settings: d forbids network access.
package M3

class c_2(@JvmField val d: Boolean)
