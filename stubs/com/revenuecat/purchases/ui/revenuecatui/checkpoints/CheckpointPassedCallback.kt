// Stand-in for RevenueCat's checkpoint callback: whether the checkpoint was passed, and how.
package com.revenuecat.purchases.ui.revenuecatui.checkpoints

import com.revenuecat.purchases.ui.revenuecatui.InviteOnlyCheckpointsAPI

@InviteOnlyCheckpointsAPI
fun interface CheckpointPassedCallback {
    fun onResult(passed: Boolean, result: CheckpointResult?)
}
