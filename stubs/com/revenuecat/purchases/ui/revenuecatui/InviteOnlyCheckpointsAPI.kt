// Stand-in for RevenueCat's opt-in marker of the invite-only checkpoints API.
package com.revenuecat.purchases.ui.revenuecatui

@RequiresOptIn
annotation class InviteOnlyCheckpointsAPI
