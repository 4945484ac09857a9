/*
 * Sends now-playing calls as Dart would and, after each one, runs the services the app started and
 * the main looper. That way each assertion sees the foreground notification, the stop state and
 * what was posted. One PlaybackService controller is shared across a test, so later starts reach
 * the same service. Media buttons are sent as package-scoped broadcasts, and what reaches Dart is
 * read from the helper's heard list.
 */
package com.privavia.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class NowPlayingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val toDart = Dart(activity)
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * Stays null until the first service start, then is built once and reused, so every later
     * intent goes to the same PlaybackService.
     */
    private var service: ServiceController<PlaybackService>? = null

    /**
     * Running started services after each call means a test never has to drive the service by
     * hand.
     */
    private fun dart(method: String, args: Any? = null) {
        toDart.call("com.privavia.now_playing", method, args)
        runStartedServices()
    }

    /** Runs what the app asked of the system: its service starts, then the main looper. */
    private fun runStartedServices() {
        // The main looper is idled first so that work posted by the call can start a service
        // before the queue is read.
        shadowOf(Looper.getMainLooper()).idle()
        while (true) {
            // The loop drains every queued start intent, and each one goes to onStartCommand with
            // flags 0 and startId 1.
            val intent = shadowOf(app).nextStartedService ?: break
            val controller = service ?: Robolectric.buildService(PlaybackService::class.java, intent).create()
            service = controller
            controller.get().onStartCommand(intent, 0, 1)
        }
        // A second idle runs whatever the service posted while handling the intents.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun pressPlayPause() {
        // setPackage limits the media-button broadcast to this app's own receivers.
        app.sendBroadcast(
            Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.packageName)
                .putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
        )
        runStartedServices()
    }

    /**
     * Gives null when the notification has no title extra.
     */
    private fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()

    @Test
    fun playingRunsInForegroundPauseKeepsNotificationClearStops() {
        dart("setMetadata", mapOf("title" to "Evening News", "subtitle" to "Channel 1", "isLive" to true))
        dart("setPlaybackState", mapOf("playing" to true, "positionMs" to 1000))
        val shadow = shadowOf(service!!.get())
        assertEquals("Evening News", shadow.lastForegroundNotification.title())
        assertFalse(shadow.isForegroundStopped)
        assertTrue(PlaybackService.isPlaying)

        // Pausing drops the foreground state but leaves the same notification posted with its
        // title.
        dart("setPlaybackState", mapOf("playing" to false, "positionMs" to 5000))
        assertTrue(shadow.isForegroundStopped)
        assertFalse(PlaybackService.isPlaying)
        assertEquals("Evening News", notifications.allNotifications.single().title())

        // clear has the service stop itself and removes the notification.
        dart("clear")
        assertTrue(shadow.isStoppedBySelf)
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun mediaButtonReachesDartOnlyWhilePlaying() {
        // With no metadata yet, a media button neither starts the service nor sends anything to
        // Dart.
        pressPlayPause()
        assertNull(service)
        assertTrue(toDart.heard.isEmpty())

        dart("setMetadata", mapOf("title" to "Film"))
        dart("setPlaybackState", mapOf("playing" to true))
        pressPlayPause()
        // Each heard call is turned into "channel method", so exactly one playPause on the
        // now-playing channel is expected.
        assertEquals(listOf("com.privavia.now_playing playPause"), toDart.heard.map { "${it.first} ${it.second}" })
        dart("clear")
    }

    @Test
    fun metadataWithoutMapStartsServiceWithEmptyTitle() {
        // setMetadata with no argument map still starts the service, with an empty title.
        dart("setMetadata")
        assertEquals("", shadowOf(service!!.get()).lastForegroundNotification.title())
        dart("clear")
    }
}
