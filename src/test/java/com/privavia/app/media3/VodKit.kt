package com.privavia.app.media3

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.privavia.app.Dart
import com.privavia.app.MainActivity
import com.privavia.app.R
import example.Remote
import example.StreamServer
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * What the Vod* tests share: the app started as the launcher does, a Dart side that records what
 * the native side sends and answers its requests from [answers], and a server on 127.0.0.1 whose
 * `.wav` paths serve a 10-second PCM WAV (played by ExoPlayer without MediaCodec); other paths 404.
 */
class VodKit : AutoCloseable {
    private val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dart = Dart(host)
    val answers = dart.answers
    private val streams = StreamServer()
    val requests get() = streams.requests
    val server = streams.url

    /** Calls [method] on privavia/player as Dart does; the reply, or "error:CODE". */
    fun call(method: String, args: Any?) = dart.call("privavia/player", method, args)

    lateinit var controller: ActivityController<Media3VodPlayerActivity>

    /** launchVod as Dart calls it, then the activity it starts. */
    fun launch(args: Map<String, Any?>): Media3VodPlayerActivity {
        call("launchVod", args)
        controller = Robolectric.buildActivity(Media3VodPlayerActivity::class.java, started()).setup()
        return controller.get()
    }

    /** The Intent that the last launchVod started. */
    fun started(): Intent = shadowOf(host).nextStartedActivity

    /** Arguments sent with each call of [method] to Dart. */
    fun sent(method: String) = dart.sent(method)

    /** Runs the main looper, with real time for the player's threads, until [done] or a timeout. */
    fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(10)
        }
        assertTrue("timed out waiting for $what", done())
    }

    override fun close() = streams.close()

    companion object {
        fun player(activity: Media3VodPlayerActivity) = activity.findViewById<PlayerView>(R.id.vod_player_view).player!!
        fun ready(activity: Media3VodPlayerActivity) = player(activity).playbackState == Player.STATE_READY

        private fun find(v: View, text: String): View? = Remote.find(v) { it.isShown && (it as? TextView)?.text?.toString() == text }

        fun showsText(activity: Activity, text: String) = find(activity.window.decorView, text) != null

        /** Clicks the view showing [text] (or its clickable parent), as the remote's OK does. */
        fun click(activity: Activity, text: String) {
            var view = find(activity.window.decorView, text)
            while (view != null && !view.isClickable) view = view.parent as? View
            assertTrue("nothing clickable shows $text", view?.performClick() == true)
            shadowOf(Looper.getMainLooper()).idle()
        }

        fun click(activity: Activity, id: Int) {
            activity.findViewById<View>(id).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        fun shows(activity: Activity, id: Int) = activity.findViewById<View>(id).isShown
    }
}
