// Stand-in for an R8-renamed RevenueCat use-case callback that takes a billing result.
package com.revenuecat.purchases.google.usecase

fun interface a_2 {
    fun c(result: C3.l)
}
