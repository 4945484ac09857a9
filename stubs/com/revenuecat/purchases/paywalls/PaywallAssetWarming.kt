// Stand-in for RevenueCat's paywall asset warming. Billing is not rebuilt: no paywall is offered, so
// there are no assets to warm.
package com.revenuecat.purchases.paywalls

class PaywallAssetWarming {
    companion object {
        @JvmStatic
        fun b(warming: PaywallAssetWarming) {}
    }
}
