package com.revenuecat.purchases.ui.revenuecatui.checkpoints

import com.revenuecat.purchases.ui.revenuecatui.InviteOnlyCheckpointsAPI

/**
 * Outcome of a completed checkpoint.
 */
@InviteOnlyCheckpointsAPI
data class CheckpointResult(
    /**
     * The paywall flow the user completed to pass the checkpoint, or null when no flow applies.
     */
    val flow: FlowResult?,
)
