// Stand-in for guava's R8-renamed toString value holder: a value (c) and the next holder (b).
package N

class u_2(kind: Int, named: Boolean) {
    @JvmField
    var b: u_2? = null
    @JvmField
    var c: Any? = null
}
