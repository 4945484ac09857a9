// Stand-in for an R8-renamed Play Billing response listener: a result and the items it found.
package C3

fun interface v_2 {
    fun b(result: l, items: List<Any?>)
}
