// Stand-in for guava's R8-renamed toString helper: "name{value, value}" from a chain of holders
// (N.u_2) that callers append to after the tail [d].
package B4

class g_2(private val name: String) {
    private val head = N.u_2(0, false)
    @JvmField
    var d: Any? = head

    override fun toString() = buildString {
        append(name).append('{')
        var holder = head.b
        while (holder != null) {
            append(holder.c)
            holder = holder.b
            if (holder != null) append(", ")
        }
        append('}')
    }
}
