// Stand-ins for RevenueCat's checkpoint values: the options of a run, a paywall flow's result and
// the raw outcome of a flow.
package com.revenuecat.purchases.ui.revenuecatui.checkpoints

class CheckpointParams

class FlowResult

class CheckpointFlowOutcome
