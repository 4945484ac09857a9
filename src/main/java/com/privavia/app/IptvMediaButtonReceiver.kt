/*
 * Accepts MEDIA_BUTTON broadcasts only while PlaybackService reports playback and routes them to a
 * service in this package. A service that handles MEDIA_BUTTON directly is started in the
 * foreground with the original intent. Failing that, the app's media browser service is reached
 * through a MediaBrowserCompat connection, with goAsync keeping the broadcast open. Lookup
 * failures throw IllegalStateException, which onReceive catches and logs. The companion object
 * also builds PendingIntents that carry a single key-down event to the app's one MEDIA_BUTTON
 * receiver.
 */
package com.privavia.app

import android.app.ForegroundServiceStartNotAllowedException
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.media.session.PlaybackState
import android.os.Build
import android.service.media.MediaBrowserService
import android.support.v4.media.MediaBrowserCompat
import android.util.Log
import android.view.KeyEvent

import androidx.core.content.ContextCompat

class IptvMediaButtonReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A press that arrives while PlaybackService.isPlaying is false is logged and dropped
        // before any service lookup.
        if (!PlaybackService.isPlaying) {
            Log.i("IptvMediaButton", "MEDIA_BUTTON ignored — no playback in progress")
            return
        }

        try {
            handleMediaButtonIntent(context, intent)
        } catch (e: IllegalStateException) {
            Log.w("IptvMediaButton", "MEDIA_BUTTON ignored — no active PlaybackService", e)
        } catch (e: RuntimeException) {
            Log.w("IptvMediaButton", "MEDIA_BUTTON ignored", e)
        }
    }

    companion object {
        const val NO_FLAGS: Int = 0

        @JvmStatic
        fun buildMediaButtonPendingIntent(
            context: PlaybackService,
            action: Long
        ): PendingIntent? {
            // The target must be the single receiver in this package, so zero candidates and
            // several candidates both give null.
            val mbrComponent: ComponentName? = findMediaButtonReceiver(context)
            if (mbrComponent == null) {
                Log.w(
                    "MediaButtonReceiver",
                    "A unique media button receiver could not be found in the given context" +
                            ", so couldn't build a pending intent."
                )
                return null
            }
            val flags: Int
            // Only single actions map to a key. A combined mask such as ACTION_PLAY or
            // ACTION_PAUSE (4 or 2, giving 6) matches none of the branches and yields
            // KEYCODE_UNKNOWN.
            val keyCode = when (action) {
                PlaybackState.ACTION_PLAY_PAUSE -> KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                PlaybackState.ACTION_PLAY -> KeyEvent.KEYCODE_MEDIA_PLAY
                PlaybackState.ACTION_PAUSE -> KeyEvent.KEYCODE_MEDIA_PAUSE
                PlaybackState.ACTION_SKIP_TO_NEXT -> KeyEvent.KEYCODE_MEDIA_NEXT
                PlaybackState.ACTION_SKIP_TO_PREVIOUS -> KeyEvent.KEYCODE_MEDIA_PREVIOUS
                PlaybackState.ACTION_STOP -> KeyEvent.KEYCODE_MEDIA_STOP
                PlaybackState.ACTION_FAST_FORWARD -> KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                PlaybackState.ACTION_REWIND -> KeyEvent.KEYCODE_MEDIA_REWIND
                else -> KeyEvent.KEYCODE_UNKNOWN
            }
            if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
                Log.w(
                    "MediaButtonReceiver",
                    "Cannot build a media button pending intent with the given action: $action"
                )
                return null
            }
            val intent = Intent(Intent.ACTION_MEDIA_BUTTON).apply {
                component = mbrComponent
                // Only a key-down event is carried; no matching key-up is sent.
                putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
            }
            // Asks for the broadcast to be delivered at foreground priority.
            intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
            // From API 31 a PendingIntent must declare its mutability, so FLAG_MUTABLE is set
            // there; older releases get no flags.
            flags =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else NO_FLAGS
            // The key code doubles as the request code, so each key gets its own PendingIntent.
            // PendingIntent matching ignores extras, so with a shared request code every button
            // would reuse the first intent and its key event.
            return PendingIntent.getBroadcast(context, keyCode, intent, flags)
        }

        @JvmStatic
        fun findMediaButtonReceiver(context: Context): ComponentName? {
            val queryIntent = Intent(Intent.ACTION_MEDIA_BUTTON).apply {
                setPackage(context.packageName)
            }
            val resolveInfos: MutableList<ResolveInfo?> = context.packageManager
                .queryBroadcastReceivers(queryIntent, NO_FLAGS)
            // Exactly one match gives its component. Zero matches return null silently, and more
            // than one returns null after a warning.
            if (resolveInfos.size == 1) {
                val resolveInfo = resolveInfos.get(0)
                val activityInfo = resolveInfo!!.activityInfo
                return ComponentName(activityInfo.packageName, activityInfo.name)
            } else if (resolveInfos.size > 1) {
                Log.w(
                    "MediaButtonReceiver",
                    "More than one BroadcastReceiver that handles "
                            + Intent.ACTION_MEDIA_BUTTON
                            + " was found, returning null."
                )
            }
            return null
        }

        @JvmStatic
        fun findSingleServiceComponent(context: Context, intentAction: String): ComponentName? {
            val pm = context.packageManager
            val queryIntent = Intent(intentAction).apply {
                setPackage(context.getPackageName())
            }
            val resolveInfos = pm.queryIntentServices(queryIntent, NO_FLAGS)
            // Unlike findMediaButtonReceiver, several matches throw IllegalStateException here,
            // which onReceive catches and logs; zero matches give null.
            if (resolveInfos.size == 1) {
                val serviceInfo = resolveInfos.get(0).serviceInfo
                return ComponentName(serviceInfo.packageName, serviceInfo.name)
            } else if (!resolveInfos.isEmpty()) {
                throw IllegalStateException(
                    "Expected 1 service that handles $intentAction, found ${resolveInfos.size}"
                )
            }
            return null
        }
    }

    fun handleMediaButtonIntent(context: Context, intent: Intent?) {
        // Anything other than a MEDIA_BUTTON intent carrying a key event is only logged at debug
        // level.
        if (intent != null && Intent.ACTION_MEDIA_BUTTON == intent.action && intent.hasExtra(
                Intent.EXTRA_KEY_EVENT
            )
        ) {
            // First look for a service that handles the media button intent directly.
            var mbrComponent = findSingleServiceComponent(context, Intent.ACTION_MEDIA_BUTTON)
            if (mbrComponent != null) {
                // The original intent, extras included, is redirected to the service that was
                // found.
                intent.setComponent(mbrComponent)
                try {
                    // On API 26 and later this is a foreground start, which the target service is
                    // required to follow with startForeground.
                    ContextCompat.startForegroundService(context, intent)
                } catch (e: IllegalStateException) {
                    // From API 31, a ForegroundServiceStartNotAllowedException is logged and dropped. Any
                    // other is rethrown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        && e is ForegroundServiceStartNotAllowedException
                    ) {
                        Log.e(
                            "MediaButtonReceiver",
                            ("caught exception when trying to start a foreground service from the background: "
                                    + e.message)
                        )
                        return
                    }
                    throw e
                }
                // A successful start ends here, so the media browser path runs only when no
                // service handles MEDIA_BUTTON directly.
                return
            }

            //  Fall back to a media browser service.
            mbrComponent = findSingleServiceComponent(
                context, MediaBrowserService.SERVICE_INTERFACE
            )
            if (mbrComponent == null) {
                // Reaching this point with neither kind of service throws, and onReceive turns
                // that into a warning.
                throw IllegalStateException(
                    ("Could not find any Service that handles " + Intent.ACTION_MEDIA_BUTTON
                            + " or implements a media browser service.")
                )
            }
            // goAsync keeps the broadcast open after onReceive returns, and the resulting
            // pendingResult is handed to l2.b_2 together with the application context and the
            // intent.
            val pendingResult = goAsync()
            // The application context is used because the browser connection outlives this
            // onReceive call.
            val appContext = context.applicationContext
            val ackCallback = l2.b_2(appContext, intent, pendingResult)
            val mediaBrowserCompat =
                MediaBrowserCompat(appContext, mbrComponent, ackCallback, null)
            // This is assigned before connect() is called on the browser.
            ackCallback.d = mediaBrowserCompat
            mediaBrowserCompat.connect()
        } else {
            Log.d("MediaButtonReceiver", "Ignore unsupported intent: " + intent)
        }
    }
}
