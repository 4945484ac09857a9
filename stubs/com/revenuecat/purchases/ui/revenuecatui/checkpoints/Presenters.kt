// Stand-ins for RevenueCat's checkpoint presenters (of errors and of paywalls), set by the app.
package com.revenuecat.purchases.ui.revenuecatui.checkpoints

interface ErrorPresenter

interface PaywallPresenter
