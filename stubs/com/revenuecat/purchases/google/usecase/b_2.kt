// Stand-in for an R8-renamed RevenueCat use-case callback: a billing result and its value, if any.
package com.revenuecat.purchases.google.usecase

fun interface b_2 {
    fun a(result: C3.l, value: Any?)
}
