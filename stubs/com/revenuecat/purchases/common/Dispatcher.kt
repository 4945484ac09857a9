// Stand-in for RevenueCat's background dispatcher: b rethrows, on the thread that runs it, an error
// that a background task raised.
package com.revenuecat.purchases.common

class Dispatcher {
    companion object {
        @JvmStatic
        fun b(error: Throwable): Nothing = throw error
    }
}
