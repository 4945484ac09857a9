package tasks

import app.bridge2.NowPlayingHandler

/** Sends [event] with [data] to Dart on the now-playing channel; posted to the main looper. */
class EventRunnable(
    private val handler: NowPlayingHandler,
    private val event: String,
    private val data: Map<String, Any?>?,
) : Runnable {
    override fun run() {
        handler.channel.invokeMethod(event, data)
    }
}
