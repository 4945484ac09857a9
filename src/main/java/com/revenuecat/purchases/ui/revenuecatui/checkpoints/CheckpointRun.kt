package com.revenuecat.purchases.ui.revenuecatui.checkpoints

/**
 * The outcome of one full checkpoint run: the raw flow outcome plus whether the user backed out,
 * was blocked behind an already-presented flow, or the run failed.
 */
internal class CheckpointRun(
    val flowOutcome: CheckpointFlowOutcome?,
    val backedOut: Boolean,
    val blockedByPresentedFlow: Boolean = false,
    val failed: Boolean = false,
    // Finishes the presentation once the result is ready. No-op by default.
    val finishPresentation: () -> Unit = {},
)
