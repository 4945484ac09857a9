// Stand-in for the webview_flutter plugin's instance-manager finalization listener: the answer to
// its request that the Dart side drop its strong reference to a finalized instance.
package io.flutter.plugins.webviewflutter

import android.util.Log

object `AndroidWebkitLibraryPigeonProxyApiRegistrar$1` {
    /** Logs a failed removal of the strong reference to instance [identifier]. */
    @JvmStatic
    fun a(identifier: Long, result: Result<Any?>) {
        if (result.isFailure) {
            Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: $identifier")
        }
    }
}
