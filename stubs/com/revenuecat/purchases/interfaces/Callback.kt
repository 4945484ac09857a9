// Stand-in for RevenueCat's Callback interface.
package com.revenuecat.purchases.interfaces

fun interface Callback<T> {
    fun onReceived(value: T)
}
