// Stand-in for the callback of RevenueCat's paywall web view start-up request: hands the result on.
package com.revenuecat.purchases.ui.revenuecatui.components.webview

import startup.StartUpResult

class `PaywallWebViewStartUp$requestStartUp$1`(private val onDone: (StartUpResult) -> Unit) {
    fun onResult(result: StartUpResult) = onDone(result)
}
