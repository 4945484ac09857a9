// Stand-in for an R8-renamed RevenueCat use-case callback: a billing result and the product details.
package com.revenuecat.purchases.google.usecase

fun interface c_2 {
    fun a(result: C3.l, details: C3.A_2)
}
