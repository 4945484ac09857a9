// Stand-in for RevenueCat's paywall web view start-up: a runs a start-up step on the calling thread.
package com.revenuecat.purchases.ui.revenuecatui.components.webview

class PaywallWebViewStartUp {
    companion object {
        @JvmStatic
        fun a(step: Runnable) = step.run()
    }
}
