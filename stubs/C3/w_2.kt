// Stand-in for Play Billing's PurchasesUpdatedListener (R8-renamed).
package C3

fun interface w_2 {
    fun onPurchasesUpdated(result: l, purchases: List<Any?>?)
}
