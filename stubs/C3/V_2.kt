// Stand-in for an R8-renamed consumer of Play Billing.
package C3

fun interface V_2 {
    fun accept(value: Any?)
}
