// Stand-in for RevenueCat's Purchases (no store is reachable): the slot where the checkpoints
// extensions keep this instance's manager.
package com.revenuecat.purchases

class Purchases {
    @Volatile
    var internalCpManagerSlot: Any? = null
}
