// Stand-in for R8-renamed link styles: plain, focused, hovered and pressed span styles, each optional.
package R0

class M_2(@JvmField val a: G_2?, @JvmField val b: G_2?, @JvmField val c: G_2?, @JvmField val d: G_2?)
