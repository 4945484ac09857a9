package com.revenuecat.purchases.ui.revenuecatui.checkpoints

import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.ui.revenuecatui.InviteOnlyCheckpointsAPI

/**
 * The [CheckpointsManager] owned by this Purchases instance, created lazily on first use and
 * stored in [Purchases.internalCpManagerSlot].
 */
fun Purchases.getCheckpointsManager(): CheckpointsManager = synchronized(this) {
    (internalCpManagerSlot as? CheckpointsManager)
        ?: CheckpointsManager().also { internalCpManagerSlot = it }
}

/** The error presenter bound to this Purchases instance. */
@InviteOnlyCheckpointsAPI
var Purchases.errorPresenter: ErrorPresenter?
    get() = getCheckpointsManager().errorPresenter
    set(presenter) {
        // Setting a presenter also creates the manager if needed, so a presenter set before any
        // checkpoint call is kept.
        getCheckpointsManager().errorPresenter = presenter
    }

/** The paywall presenter bound to this Purchases instance. */
@InviteOnlyCheckpointsAPI
var Purchases.paywallPresenter: PaywallPresenter?
    get() = getCheckpointsManager().paywallPresenter
    set(presenter) {
        // Stored on this instance's manager only, not shared with other Purchases instances.
        getCheckpointsManager().paywallPresenter = presenter
    }

/**
 * Runs the **checkpoint** for [checkpointIdentifier] and reports the outcome to [callback].
 */
@InviteOnlyCheckpointsAPI
fun Purchases.checkpoint(checkpointIdentifier: String, callback: CheckpointPassedCallback) {
    // Null params take the same path as the overload with params.
    checkpoint(checkpointIdentifier, params = null, callback)
}

/** Variant accepting optional [CheckpointParams]. */
@InviteOnlyCheckpointsAPI
fun Purchases.checkpoint(
    checkpointIdentifier: String,
    params: CheckpointParams?,
    callback: CheckpointPassedCallback,
) {
    // The manager is created on the first call if absent, and this Purchases instance is passed so
    // the checkpoint runs against it.
    getCheckpointsManager().checkpoint(this, checkpointIdentifier, params, callback)
}
