package com.privavia.app.media3

import app.dispatch.RunnableTask

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodChannel

/**
 * Callback bridge from the native Media3 player to the Flutter side.
 * Events and requests go through a single global MethodChannel set by
 * [attach]; every call is a no-op (or replies with the failure value)
 * while no channel is attached.
 */
object Media3ResultChannel {
    // Marshal every engine-bound call onto the UI thread.
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Null until attach runs. While null, notify calls drop their event and request calls answer
     * their callback at once with the failure value.
     */
    private var channel: MethodChannel? = null

    /**
     * Replaces any earlier channel. Blocks already posted keep the channel they captured and still
     * send through it.
     */
    fun attach(c: MethodChannel) {
        channel = c
    }

    /** [callback] as the one-argument function that the posted request tasks hand on. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> task(callback: (T) -> Unit) = object : (Any?) -> Any? {
        override fun invoke(p1: Any?) = callback(p1 as T)
    }

    fun notifyEpisodeSelected(newIndex: Int) {
        // Read once into a local so the posted block sends through the channel attached at call
        // time, even if attach runs again before the block does.
        val ch = channel ?: return
        // Posted even when already on the main thread, so the event goes out after this method
        // returns, in the order the posts were queued.
        mainHandler.post(ChannelResultRunnable(ch, newIndex, 0))
    }

    /** The block [notifyEpisodeSelected] posts, on the main thread. */
    @JvmStatic
    fun sendEpisodeSelected(ch: MethodChannel, newIndex: Int) {
            ch.invokeMethod("onEpisodeSelected", mapOf("newIndex" to newIndex))
        }

    fun notifyLiveChannelWatched(streamId: Int) {
        val ch = channel ?: return
        mainHandler.post(ChannelResultRunnable(ch, streamId, 1))
    }

    /** The block [notifyLiveChannelWatched] posts, on the main thread. */
    @JvmStatic
    fun sendLiveChannelWatched(ch: MethodChannel, streamId: Int) {
            ch.invokeMethod("onLiveChannelWatched", mapOf("streamId" to streamId))
        }

    /**
     * Reports the stream variant (and its quality label) the user picked
     * for a live channel.
     */
    fun notifyLiveQualityChosen(channelStreamId: Int, variantStreamId: Int, quality: String) {
        val ch = channel ?: return
        mainHandler.post {
            ch.invokeMethod(
                "onLiveQualityChosen",
                mapOf(
                    "channelStreamId" to channelStreamId,
                    "variantStreamId" to variantStreamId,
                    "quality" to quality,
                ),
            )
        }
    }

    /**
     * Pushes the current playback position and duration to Flutter.
     */
    fun pushProgress(positionMs: Long, durationMs: Long) {
        val ch = channel ?: return
        mainHandler.post {
            ch.invokeMethod(
                "onProgressUpdate",
                mapOf("positionMs" to positionMs, "durationMs" to durationMs),
            )
        }
    }

    /**
     * Reports whether playback is working, with an optional [code]
     * and whether the session is live.
     */
    fun reportPlaybackHealth(ok: Boolean, code: String?, isLive: Boolean) {
        // code may be null; the key is still sent, with a null value.
        val ch = channel ?: return
        mainHandler.post {
            ch.invokeMethod(
                "onPlaybackHealth",
                mapOf("ok" to ok, "code" to code, "isLive" to isLive),
            )
        }
    }

    fun notifyNextEpisodeRequested() {
        val ch = channel ?: return
        mainHandler.post(RunnableTask(ch, 19))
    }

    /** The block [notifyNextEpisodeRequested] posts, on the main thread. */
    @JvmStatic
    fun sendNextEpisodeRequested(ch: MethodChannel) {
            ch.invokeMethod("onNextEpisodeRequested", null)
        }

    /**
     * User tapped an actor on the X-Ray view — Flutter should present
     * the filmography for that actor. [photoUrl] may be null.
     */
    fun notifyXrayOpenFilmography(personId: Int, name: String, photoUrl: String?) {
        val ch = channel ?: return
        mainHandler.post(ConnectRetryRunnable(ch, personId, name, photoUrl))
    }

    /** The block [notifyXrayOpenFilmography] posts, on the main thread. */
    @JvmStatic
    fun sendXrayOpenFilmography(ch: MethodChannel, personId: Int, name: String, photoUrl: String?) {
            ch.invokeMethod(
                "onXrayOpenFilmography",
                mapOf("personId" to personId, "name" to name, "photoUrl" to photoUrl),
            )
        }

    /** User picked the [index]-th title of [personId]'s filmography. */
    fun notifyXrayOpenTitle(personId: Int, index: Int) {
        val ch = channel ?: return
        mainHandler.post {
            ch.invokeMethod(
                "onXrayOpenTitle",
                mapOf("personId" to personId, "index" to index),
            )
        }
    }

    /**
     * Asks the Flutter side for the titles of [personId]. Returns an
     * empty list on failure.
     */
    fun requestActorTitles(personId: Int, callback: (List<*>) -> Unit) {
        // Callers must handle two timings: with no channel the callback runs synchronously on the
        // calling thread, otherwise it runs later, once Flutter replies.
        val ch = channel
        if (ch == null) {
            callback(emptyList<Any>())
            return
        }
        mainHandler.post(ChannelCallbackTask(ch, personId, task(callback), 0))
    }

    /** The request [requestActorTitles] posts, on the main thread. */
    @JvmStatic
    fun postActorTitlesRequest(ch: MethodChannel, personId: Int, callback: (List<*>) -> Any?) {
            ch.invokeMethod(
                "requestActorTitles",
                mapOf("personId" to personId),
                object : MethodChannel.Result {
                    override fun success(result: Any?) {
                        // A null or non-list reply counts as empty, so an empty list does not tell
                        // a failure apart from an actor with no titles.
                        callback((result as? List<*>) ?: emptyList<Any>())
                    }

                    override fun error(code: String, message: String?, details: Any?) {
                        callback(emptyList<Any>())
                    }

                    override fun notImplemented() {
                        callback(emptyList<Any>())
                    }
                },
            )
        }

    // ──────────────────────────────────────────────────────────────
    // REQUESTS (Media3 → Flutter)
    //
    // The Flutter side replies through the MethodChannel.Result.
    // ──────────────────────────────────────────────────────────────

    /**
     * Asks Flutter for past EPG entries of a live stream. Empty list
     * on failure.
     */
    fun requestPastEpg(streamId: Int, callback: (List<*>) -> Unit) {
        val ch = channel
        if (ch == null) {
            callback(emptyList<Any>())
            return
        }
        mainHandler.post(ChannelCallbackTask(ch, streamId, task(callback), 1))
    }

    /** The request [requestPastEpg] posts, on the main thread. */
    @JvmStatic
    fun postPastEpgRequest(ch: MethodChannel, streamId: Int, callback: (List<*>) -> Any?) {
                ch.invokeMethod(
                    "requestPastEpg",
                    mapOf("streamId" to streamId),
                    object : MethodChannel.Result {
                        override fun success(result: Any?) {
                            // Error, missing handler and a reply of the wrong type all give an
                            // empty list, the same as requestActorTitles.
                            callback((result as? List<*>) ?: emptyList<Any>())
                        }

                        override fun error(code: String, message: String?, details: Any?) {
                            callback(emptyList<Any>())
                        }

                        override fun notImplemented() {
                            callback(emptyList<Any>())
                        }
                    },
                )
            }

    /**
     * Asks Flutter for a timeshift URL for the given live-stream slice
     * starting at [start], [durationMin] minutes long. Callback fires
     * with the URL string, or null on failure.
     */
    fun requestTimeshiftUrl(
        streamId: Int,
        start: String,
        durationMin: Int,
        callback: (String?) -> Unit,
    ) {
        val ch = channel
        if (ch == null) {
            callback(null)
            return
        }
        mainHandler.post {
                ch.invokeMethod(
                    "requestTimeshiftUrl",
                    mapOf(
                        "streamId" to streamId,
                        "start" to start,
                        "durationMin" to durationMin,
                    ),
                    object : MethodChannel.Result {
                        override fun success(result: Any?) {
                            // Any reply that is not a String, including null, becomes null, the
                            // same as an error.
                            callback(result as? String)
                        }

                        override fun error(code: String, message: String?, details: Any?) {
                            callback(null)
                        }

                        override fun notImplemented() {
                            callback(null)
                        }
                    },
                )
            }
    }

    /**
     * VOD session ended. Marks Media3 as closed and sends the final
     * (position, duration) and the subtitle state to Flutter.
     *
     * [extSubLang] / [extSubFileId] describe the external subtitle file
     * in use, [textDisabledByUser] whether text was turned off, and
     * [embeddedSubLang] the language of the embedded text track.
     */
    fun notifyVodClosed(
        finalPositionMs: Long,
        finalDurationMs: Long,
        extSubLang: String? = null,
        extSubFileId: Int? = null,
        textDisabledByUser: Boolean = false,
        embeddedSubLang: String? = null,
    ) {
        val ch = channel ?: return
        // Marked closed synchronously on the calling thread, before the event is queued, and only
        // when a channel is attached; with no channel neither step happens.
        Media3Plugin.markMedia3Closed()
        mainHandler.post {
            ch.invokeMethod(
                "onVodPlayerClosed",
                mapOf(
                    "finalPositionMs" to finalPositionMs,
                    "finalDurationMs" to finalDurationMs,
                    "extSubLang" to extSubLang,
                    "extSubFileId" to extSubFileId,
                    "textDisabledByUser" to textDisabledByUser,
                    "embeddedSubLang" to embeddedSubLang,
                ),
            )
        }
    }

    /**
     * Live session ended. Marks Media3 as closed and sends the last
     * stream id played.
     *
     * [favoriteDiff] maps stream id → isFavorite; it is sent as a list
     * of `{streamId, isFavorite}` maps.
     */
    fun notifyLiveClosed(lastChannelStreamId: Int, favoriteDiff: Map<Int, Boolean>) {
        val ch = channel ?: return
        // Same ordering as notifyVodClosed: marked closed before posting, and skipped entirely
        // when no channel is attached.
        Media3Plugin.markMedia3Closed()
        mainHandler.post {
            ch.invokeMethod(
                "onLivePlayerClosed",
                mapOf(
                    "lastChannelStreamId" to lastChannelStreamId,
                    "favoriteDiff" to favoriteDiff.map {
                        // Each entry becomes its own map. The list follows favoriteDiff's
                        // iteration order, and an empty map sends an empty list.
                        mapOf("streamId" to it.key, "isFavorite" to it.value)
                    },
                ),
            )
        }
    }

    /**
     * Subtitle search request for the given [languages]. Null on failure.
     */
    fun requestSubtitleSearch(
        languages: List<String>,
        callback: (Map<String, Any?>?) -> Unit,
    ) {
        val ch = channel
        if (ch == null) {
            callback(null)
            return
        }
        mainHandler.post {
            ch.invokeMethod(
                "requestSubtitleSearch",
                mapOf("languages" to languages),
                object : MethodChannel.Result {
                    // Only the Map type is checked at runtime. Key and value types are not, so a
                    // map with non-string keys still reaches the callback.
                    @Suppress("UNCHECKED_CAST")
                    override fun success(result: Any?) {
                        callback(result as? Map<String, Any?>)
                    }

                    override fun error(code: String, message: String?, details: Any?) {
                        callback(null)
                    }

                    override fun notImplemented() {
                        callback(null)
                    }
                },
            )
        }
    }

    /**
     * Subtitle download request. Null on failure.
     */
    fun requestSubtitleDownload(
        fileId: Int,
        fileName: String,
        language: String,
        callback: (Map<String, Any?>?) -> Unit,
    ) {
        val ch = channel
        if (ch == null) {
            callback(null)
            return
        }
        mainHandler.post {
            ch.invokeMethod(
                "requestSubtitleDownload",
                mapOf(
                    "fileId" to fileId,
                    "fileName" to fileName,
                    "language" to language,
                ),
                object : MethodChannel.Result {
                    @Suppress("UNCHECKED_CAST")
                    override fun success(result: Any?) {
                        callback(result as? Map<String, Any?>)
                    }

                    override fun error(code: String, message: String?, details: Any?) {
                        callback(null)
                    }

                    override fun notImplemented() {
                        callback(null)
                    }
                },
            )
        }
    }

    /**
     * Pulls the cached subtitles map from Flutter. Returns null on
     * failure.
     */
    fun requestCachedSubtitles(callback: (Map<String, Any?>?) -> Unit) {
        val ch = channel
        if (ch == null) {
            callback(null)
            return
        }
        mainHandler.post(ChannelCallbackRunnable(ch, 0, task(callback)))
    }

    /** The request [requestCachedSubtitles] posts (the list of cached subtitles), on the main thread. */
    @JvmStatic
    fun postCachedSubtitlesRequest(ch: MethodChannel, callback: (Map<String, Any?>?) -> Any?) {
            ch.invokeMethod(
                "requestCachedSubtitles",
                null,
                object : MethodChannel.Result {
                    @Suppress("UNCHECKED_CAST")
                    override fun success(result: Any?) {
                        callback(result as? Map<String, Any?>)
                    }

                    override fun error(code: String, message: String?, details: Any?) {
                        callback(null)
                    }

                    override fun notImplemented() {
                        callback(null)
                    }
                },
            )
        }

    /**
     * Asks Flutter for a fresh VOD URL string. Null on failure.
     */
    fun requestFreshVodUrl(callback: (String?) -> Unit) {
        val ch = channel
        if (ch == null) {
            callback(null)
            return
        }
        mainHandler.post(ChannelCallbackRunnable(ch, 1, task(callback)))
    }

    /** The request [requestFreshVodUrl] posts, on the main thread. */
    @JvmStatic
    fun postFreshVodUrlRequest(ch: MethodChannel, callback: (String?) -> Any?) {
            ch.invokeMethod(
                "requestFreshVodUrl",
                null,
                object : MethodChannel.Result {
                    override fun success(result: Any?) {
                        callback(result as? String)
                    }

                    override fun error(code: String, message: String?, details: Any?) {
                        callback(null)
                    }

                    override fun notImplemented() {
                        callback(null)
                    }
                },
            )
        }
}
