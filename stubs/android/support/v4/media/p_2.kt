// Stand-in for an R8-renamed class placed in android.support.v4.media (p_2): a media browser
// connection to a service; hands on to androidx.media's MediaBrowserCompat.
package android.support.v4.media

import android.content.ComponentName
import android.content.Context
import android.os.Bundle

class p_2(
    context: Context,
    service: ComponentName,
    callback: MediaBrowserCompat.ConnectionCallback,
    rootHints: Bundle?,
) {
    @JvmField
    val browser = MediaBrowserCompat(context, service, callback, rootHints)

    /** Connects to the service; the callback hears the outcome. */
    fun a() = browser.connect()
}
