/*
 * Mirrors what Dart plays into a media session and a media notification, and turns media button
 * presses back into Dart events. Commands come in as intents to onStartCommand: SET_METADATA fills
 * the session and puts the service in the foreground, SET_PLAYBACK_STATE updates the session state
 * and refreshes or demotes the notification, and STOP clears both and stops the service. Media
 * buttons reach onMediaButton either through the session callback or as an ACTION_MEDIA_BUTTON
 * intent. The title, subtitle, live and skip fields written by the metadata command, together with
 * the shared isPlaying flag, decide which actions the session and the notification offer.
 */
package com.privavia.app

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.IntentCompat
import androidx.media.app.NotificationCompat.MediaStyle
import app.bridge2.NowPlayingHandler
import app.dispatch.RunnableTask

/**
 * Media playback service for what the Dart side plays (driven by [NowPlayingHandler]): a media
 * session and a media notification. Media buttons are sent back to Dart as events.
 */
class PlaybackService : Service() {

    /**
     * Created in onCreate, so every command handled afterwards can use it; released in onDestroy.
     */
    private lateinit var session: MediaSessionCompat
    /**
     * Main-thread handler, used only to post the task that runs after the paused notification is
     * posted.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Null until the first metadata arrives: there is no notification before that.
    private var title: String? = null
    private var subtitle: String? = null
    /**
     * A live stream never offers skipping, whatever supportsSkip says; see skips().
     */
    private var isLive = false
    private var supportsSkip = false

    override fun onCreate() {
        super.onCreate()
        // The channel is low importance and must exist before startForeground posts the first
        // notification on it.
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName("Now playing")
                .build()
        )
        session = MediaSessionCompat(this, "PlaybackService")
        // Session callbacks and direct ACTION_MEDIA_BUTTON intents share one path, so a press is
        // reported the same way whichever route it takes.
        session.setCallback(object : MediaSessionCompat.Callback() {
            override fun onMediaButtonEvent(mediaButtonEvent: Intent): Boolean {
                onMediaButton(mediaButtonEvent)
                // Returning true marks the event as consumed, so the session does not also run its
                // own default play or pause handling.
                return true
            }
        })
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent matches no branch, so the service does nothing and still returns
        // START_NOT_STICKY.
        when (intent?.action) {
            ACTION_SET_METADATA -> {
                // A missing title becomes an empty string rather than null, so receiving metadata
                // alone is enough to enable the notification in the playback-state branch.
                title = intent.getStringExtra("title") ?: ""
                subtitle = intent.getStringExtra("subtitle")
                isLive = intent.getBooleanExtra("isLive", false)
                supportsSkip = intent.getBooleanExtra("supportsSkip", false)
                val metadata = MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, subtitle)
                    .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, intent.getStringExtra("artworkUrl"))
                // The duration key is written only when the extra exists; otherwise the session
                // has no duration, which suits live streams.
                if (intent.hasExtra("durationMs")) {
                    metadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, intent.getLongExtra("durationMs", 0L))
                }
                session.setMetadata(metadata.build())
                // The session is activated before the notification is built, and the
                // notification's MediaStyle links to its token.
                session.isActive = true
                startForeground(NOTIFICATION_ID, buildNotification())
            }
            ACTION_SET_PLAYBACK_STATE -> {
                // Written before buildNotification and actions() run, so the notification shows
                // Pause while playing and Play while paused.
                isPlaying = intent.getBooleanExtra("playing", false)
                val state = if (isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
                session.setPlaybackState(
                    PlaybackStateCompat.Builder()
                        .setActions(actions())
                        .setState(state, intent.getLongExtra("positionMs", 0L), if (isPlaying) 1f else 0f)
                        .build()
                )
                // Before any metadata there is no title, so a playback-state update changes only
                // the session and posts no notification.
                if (title != null) {
                    if (isPlaying) {
                        startForeground(NOTIFICATION_ID, buildNotification())
                    } else {
                        // The notification, now showing play, stays after the service leaves the
                        // foreground.
                        getSystemService(NotificationManager::class.java).notify(NOTIFICATION_ID, buildNotification())
                        handler.post(RunnableTask(this, 9))
                    }
                }
            }
            // Order matters: the session is emptied and deactivated, the service leaves the
            // foreground removing its notification, the notification is cancelled in case it was
            // posted with notify() outside the foreground, and then the service stops.
            ACTION_STOP -> {
                isPlaying = false
                session.setMetadata(null)
                session.isActive = false
                stopForeground(STOP_FOREGROUND_REMOVE)
                getSystemService(NotificationManager::class.java).cancel(NOTIFICATION_ID)
                stopSelf()
            }
            Intent.ACTION_MEDIA_BUTTON -> onMediaButton(intent)
        }
        // Without sticky mode the system does not restart the service with a null intent after
        // killing it; Dart sends metadata again to bring it back.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        session.release()
        super.onDestroy()
    }

    /** Sends the key event's button to Dart as an event named after it. */
    private fun onMediaButton(intent: Intent) {
        val key = IntentCompat.getParcelableExtra(intent, Intent.EXTRA_KEY_EVENT, KeyEvent::class.java)
        // Only ACTION_DOWN is handled, so a press (a down and an up) sends one event, not two.
        if (key == null || key.action != KeyEvent.ACTION_DOWN) return
        val event = when (key.keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_HEADSETHOOK -> "playPause"
            KeyEvent.KEYCODE_MEDIA_PLAY -> "play"
            KeyEvent.KEYCODE_MEDIA_PAUSE -> "pause"
            KeyEvent.KEYCODE_MEDIA_STOP -> "stop"
            KeyEvent.KEYCODE_MEDIA_NEXT -> "next"
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> "previous"
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> "fastForward"
            KeyEvent.KEYCODE_MEDIA_REWIND -> "rewind"
            else -> return
        }
        // If no handler instance exists, the press is dropped.
        NowPlayingHandler.instance?.postEvent(event, null)
    }

    /**
     * Example: supportsSkip true with isLive true gives false, so neither next and previous
     * actions nor notification buttons are shown.
     */
    private fun skips() = supportsSkip && !isLive

    private fun actions(): Long {
        val base = PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_PLAY or
            PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_STOP
        // Actions are a bit mask; the four base actions are always offered and skipping adds two
        // bits.
        return if (skips()) base or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS else base
    }

    private fun action(icon: Int, label: String, action: Long) =
        NotificationCompat.Action(icon, label, IptvMediaButtonReceiver.buildMediaButtonPendingIntent(this, action))

    private fun buildNotification(): Notification {
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_now_playing)
            .setContentTitle(title)
            .setContentText(subtitle)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOnlyAlertOnce(true)
        if (skips()) {
            builder.addAction(action(android.R.drawable.ic_media_previous, "Previous", PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS))
        }
        builder.addAction(
            if (isPlaying) action(android.R.drawable.ic_media_pause, "Pause", PlaybackStateCompat.ACTION_PLAY_PAUSE)
            else action(android.R.drawable.ic_media_play, "Play", PlaybackStateCompat.ACTION_PLAY_PAUSE)
        )
        if (skips()) {
            builder.addAction(action(android.R.drawable.ic_media_next, "Next", PlaybackStateCompat.ACTION_SKIP_TO_NEXT))
        }
        builder.addAction(action(android.R.drawable.ic_menu_close_clear_cancel, "Stop", PlaybackStateCompat.ACTION_STOP))
        // Compact indexes follow the order actions were added: with skipping the order is
        // Previous, Play/Pause, Next, Stop, so 0, 1, 2 are the first three; without it the order
        // is Play/Pause, Stop, and 0 is Play/Pause.
        val compact = if (skips()) intArrayOf(0, 1, 2) else intArrayOf(0)
        return builder
            .setStyle(MediaStyle().setMediaSession(session.sessionToken).setShowActionsInCompactView(*compact))
            .build()
    }

    companion object {
        const val ACTION_SET_METADATA = "com.privavia.app.action.SET_METADATA"
        const val ACTION_SET_PLAYBACK_STATE = "com.privavia.app.action.SET_PLAYBACK_STATE"
        const val ACTION_STOP = "com.privavia.app.action.STOP"
        private const val CHANNEL_ID = "now_playing"
        private const val NOTIFICATION_ID = 1

        /** Whether the Dart side last reported playing; the media button receiver reads it. */
        @Volatile
        @JvmStatic
        var isPlaying: Boolean = false
            private set
    }
}
