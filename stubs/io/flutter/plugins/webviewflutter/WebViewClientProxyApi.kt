// Stand-in for the webview_flutter plugin's WebViewClient proxy. No Dart side receives the web
// view's requests: they get the platform WebViewClient's own handling.
package io.flutter.plugins.webviewflutter

import android.webkit.HttpAuthHandler
import android.webkit.WebView
import android.webkit.WebViewClient

class WebViewClientProxyApi {
    open class WebViewClientImpl : WebViewClient() {
        companion object {
            /** A login request for [realm]. */
            @JvmStatic
            fun v(client: WebViewClientImpl, view: WebView, realm: String, account: String, args: String) =
                client.onReceivedLoginRequest(view, realm, account, args)

            /** An HTTP authentication request for [host]/[realm] (the platform cancels it). */
            @JvmStatic
            fun l(client: WebViewClientImpl, view: WebView, handler: HttpAuthHandler?, host: String, realm: String) =
                client.onReceivedHttpAuthRequest(view, handler, host, realm)
        }
    }
}
