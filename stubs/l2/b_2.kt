// Stand-in for an R8-renamed class (l2.b_2) of androidx.media's media button receiver: the media
// browser connection callback that, once connected, hands the intent's key event to the session
// and then ends the receiver's pending broadcast.
package l2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.view.KeyEvent

class b_2(
    private val context: Context,
    private val intent: Intent,
    private val pendingResult: BroadcastReceiver.PendingResult,
) : MediaBrowserCompat.ConnectionCallback() {
    /** The browser connection; set by the receiver before it connects. */
    @JvmField
    var d: MediaBrowserCompat? = null

    override fun onConnected() {
        val browser = d!!
        @Suppress("DEPRECATION")
        val event = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
        MediaControllerCompat(context, browser.sessionToken).dispatchMediaButtonEvent(event)
        finish()
    }

    override fun onConnectionSuspended() = finish()

    override fun onConnectionFailed() = finish()

    private fun finish() {
        d?.disconnect()
        pendingResult.finish()
    }
}
