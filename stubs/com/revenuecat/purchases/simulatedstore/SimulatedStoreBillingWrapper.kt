// Stand-in for RevenueCat's simulated store billing. Billing is not rebuilt: the store never
// connects, so nothing is purchased.
package com.revenuecat.purchases.simulatedstore

class SimulatedStoreBillingWrapper {
    companion object {
        @JvmStatic
        fun a(wrapper: SimulatedStoreBillingWrapper) {}
    }
}
