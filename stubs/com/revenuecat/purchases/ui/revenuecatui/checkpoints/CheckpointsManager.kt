// Stand-in for RevenueCat's checkpoints manager. Billing is not rebuilt and answers unpaid: no
// paywall can be completed, so every checkpoint reports that it was not passed.
package com.revenuecat.purchases.ui.revenuecatui.checkpoints

import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.ui.revenuecatui.InviteOnlyCheckpointsAPI

class CheckpointsManager {
    var errorPresenter: ErrorPresenter? = null
    var paywallPresenter: PaywallPresenter? = null

    @InviteOnlyCheckpointsAPI
    fun checkpoint(purchases: Purchases, checkpointIdentifier: String, params: CheckpointParams?, callback: CheckpointPassedCallback) {
        callback.onResult(false, null)
    }
}
