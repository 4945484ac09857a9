// Stand-in for RevenueCat's Amazon Appstore billing. Billing is not rebuilt and no Amazon store is
// reachable here: a store request is answered with that error, and the connection is never made.
package com.revenuecat.purchases.amazon

class AmazonBilling {
    companion object {
        /** Answers [request] with the error that the store is unavailable. */
        @JvmStatic
        fun b(request: Function1<Any?, Any?>) {
            request(IllegalStateException("The Amazon Appstore is not available"))
        }

        /** The connection to the store: there is none to make. */
        @JvmStatic
        fun a(billing: AmazonBilling) {}
    }
}
