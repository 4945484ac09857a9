/*
 * Turns calls on a Flutter method channel into Intents sent to PlaybackService, and passes events
 * back to Dart by posting them onto the main thread. Each incoming method builds an Intent with an
 * action string and extras read from the argument map. Missing or wrongly typed keys fall back to
 * defaults. Constructing the handler registers it on the channel and stores it in the companion's
 * instance field, so other code can reach the latest handler to call postEvent.
 */
package app.bridge2

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.privavia.app.PlaybackService
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import tasks.EventRunnable
import util.ServiceLauncher

class NowPlayingHandler(messenger: BinaryMessenger, val context: Context) : MethodChannel.MethodCallHandler {

    val channel = MethodChannel(messenger, "com.privavia.now_playing")
    /**
     * Bound to the main looper, so postEvent runs its work on the main thread whatever thread
     * calls it.
     */
    val handler = Handler(Looper.getMainLooper())

    init {
        channel.setMethodCallHandler(this)
        // Each new handler replaces the previous one here; the last one constructed wins.
        instance = this
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "setMetadata" -> {
                // Null or non-map arguments become an empty map, so every extra below takes its
                // default.
                val data = call.arguments as? Map<String, Any?> ?: emptyMap()
                val intent = Intent(context, PlaybackService::class.java)
                intent.action = "com.privavia.app.action.SET_METADATA"
                // A missing title becomes an empty string, while a missing subtitle or artworkUrl
                // is put as null.
                intent.putExtra("title", data["title"] as? String ?: "")
                intent.putExtra("subtitle", data["subtitle"] as? String)
                intent.putExtra("artworkUrl", data["artworkUrl"] as? String)
                // Duration is only attached when the caller supplied one
                (data["durationMs"] as? Number)?.toLong()?.let { intent.putExtra("durationMs", it) }
                intent.putExtra("isLive", data["isLive"] as? Boolean ?: false)
                intent.putExtra("supportsSkip", data["supportsSkip"] as? Boolean ?: false)
                // Metadata goes through ServiceLauncher.launch, while the other two methods call
                // context.startService directly.
                ServiceLauncher.launch(context, intent)
                result.success(null)
            }
            "setPlaybackState" -> {
                val data = call.arguments as? Map<String, Any?> ?: emptyMap()
                val intent = Intent(context, PlaybackService::class.java)
                intent.action = "com.privavia.app.action.SET_PLAYBACK_STATE"
                intent.putExtra("playing", data["playing"] as? Boolean ?: false)
                // Any Number is accepted, so an Int 1500 from Dart becomes 1500L; a missing value
                // becomes 0.
                intent.putExtra("positionMs", (data["positionMs"] as? Number)?.toLong() ?: 0L)
                context.startService(intent)
                result.success(null)
            }
            "clear" -> {
                val intent = Intent(context, PlaybackService::class.java)
                // clear takes no arguments and maps to the service's STOP action.
                intent.action = "com.privavia.app.action.STOP"
                context.startService(intent)
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    fun postEvent(event: String, data: Map<String, Any?>?) {
        // EventRunnable receives this handler, the event name and the data, and runs later on the
        // main thread.
        handler.post(EventRunnable(this, event, data))
    }

    companion object {
        /**
         * Volatile so that a write from one thread is visible to reads on other threads.
         */
        @Volatile
        @JvmField
        var instance: NowPlayingHandler? = null
    }
}
