/*
 * Connects a Flutter method channel to the native Media3 player screens and the watch-next
 * publisher. Each Dart call goes through handle: the launch calls turn loose Dart maps into Intent
 * extras, or into Media3EpisodeStore and Media3LiveChannelStore for the large lists, then start
 * the player Activity. Watch-next calls reply at once and queue their work on one background
 * thread, so that work runs in the order it was received. Two volatile fields hold a
 * launch-pending flag with a 30-second expiry, which isLaunchingMedia3 clears when read after it
 * lapses. register must run before any call can arrive.
 */
package com.privavia.app.media3

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.Executors

/**
 * Registers the MethodChannel handler for the Media3 player. Call [register]
 * with the Activity and its FlutterEngine.
 */
object Media3Plugin {

    /**
     * The Dart side must open a MethodChannel with this exact name, or its calls never reach
     * handle.
     */
    private const val CHANNEL = "privavia/player"
    /**
     * Used only for the Log.e lines written when startActivity throws in launchVod or launchLive.
     */
    private const val TAG = "Media3Plugin"

    // Watch-next writes run off the UI thread on a single low-priority
    // background thread, which also keeps them ordered.
    private val watchNextExecutor = Executors.newSingleThreadExecutor(PluginThreadFactory())

    /** The watch-next thread; made by [PluginThreadFactory]. */
    @JvmStatic
    fun watchNextThread(r: Runnable): Thread =
        Thread(r, "watch-next").apply { priority = Thread.MIN_PRIORITY }

    // True from a player launch until the launch is cancelled, fails or the
    // player is marked closed.
    @Volatile private var media3Active = false

    /** Marks a Media3 launch as pending for up to 30 s. */
    private fun markLaunchingMedia3() {
        // Calling this again while a launch is pending moves the deadline forward: a second
        // prepare 10 s after the first pushes expiry to 40 s after the first.
        media3Active = true
        // For example, a call at 1,000,000 ms sets the deadline to 1,030,000 ms.
        media3ActiveMaxUntil = System.currentTimeMillis() + 30_000L
    }

    /**
     * This value matters only while media3Active is true. Each mark overwrites it, and
     * markMedia3Closed leaves it as it is.
     */
    @Volatile private var media3ActiveMaxUntil: Long = 0L

    /** Returns whether a Media3 launch is pending. Self-clears once 30 s
     *  have elapsed since the last launch. */
    fun isLaunchingMedia3(): Boolean {
        // Fast path: once the flag is down, the deadline is not read.
        if (!media3Active) return false
        // The comparison is strict. With a deadline of 1,030,000, a read at exactly 1,030,000
        // still returns true, and a read at 1,030,001 clears the flag.
        if (System.currentTimeMillis() > media3ActiveMaxUntil) {
            // Expiry is applied lazily on read, with no timer, so the flag stays true in memory
            // until something calls this check.
            media3Active = false
            return false
        }
        return true
    }

    /** Clears the media3Active flag. Called on cancelLaunchPlayer and when
     *  launchVod / launchLive fail to start the Activity. */
    fun markMedia3Closed() {
        // Only the flag is lowered. The next markLaunchingMedia3 writes a fresh deadline anyway.
        media3Active = false
    }

    fun register(activity: Activity, flutterEngine: FlutterEngine) {
        // The channel is bound to the engine's Dart executor messenger, so it only reaches Dart
        // code running in that engine.
        val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
        
        // The same channel instance goes to Media3ResultChannel before the handler is installed,
        // so no incoming call can be handled before that attach has run.
        Media3ResultChannel.attach(channel)

        // The handler captures this Activity. Launches and applicationContext lookups use it for
        // the life of the registration.
        channel.setMethodCallHandler { call, result -> handle(activity, call, result) }
    }

    /**
     * Unknown method names fall through to notImplemented. Each known branch either replies itself
     * or hands the result to a launcher that replies.
     */
    private fun handle(activity: Activity, call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "launchVod" -> launchVod(activity, call, result)
            "launchLive" -> launchLive(activity, call, result)
            "prepareLaunchPlayer" -> {
                // This raises the 30 s pending window without starting an Activity. launchVod and
                // launchLive raise it again when they actually start one.
                markLaunchingMedia3()
                result.success(null)
            }
            "cancelLaunchPlayer" -> {
                // This lowers the pending flag at once, without waiting for the 30 s expiry.
                markMedia3Closed()
                result.success(null)
            }
            "publishWatchNext" -> {
                // Fire-and-forget: the reply is sent immediately and the
                // actual publish runs on [watchNextExecutor]. The arguments
                // are read here on the calling thread.
                val args = call.arguments as? Map<*, *>
                // internalId, title and deeplink are required. If any of them is missing or not a
                // String, nothing is queued, but Dart still gets success.
                val internalId = args?.get("internalId") as? String
                val title = args?.get("title") as? String
                val deeplink = args?.get("deeplink") as? String
                // args != null is checked explicitly so that Kotlin smart-casts args for the plain
                // indexed reads below.
                if (args != null && internalId != null && title != null && deeplink != null) {
                    // applicationContext is captured instead of the Activity, so the queued task
                    // does not keep the Activity referenced.
                    val appCtx = activity.applicationContext
                    val posterUrl = args["posterUrl"] as? String
                    // Reading through Number accepts both Int and Long from the Dart codec. A
                    // missing or non-numeric value becomes 0.
                    val positionMs = (args["positionMs"] as? Number)?.toLong() ?: 0L
                    val durationMs = (args["durationMs"] as? Number)?.toLong() ?: 0L
                    val isEpisode = (args["isEpisode"] as? Boolean) ?: false
                    val episodeLabel = args["episodeLabel"] as? String
                    val isLiveChannel = (args["isLiveChannel"] as? Boolean) ?: false
                    // All values are read into local vals before queuing, so the background task
                    // never touches the channel's argument map.
                    watchNextExecutor.execute {
                        WatchNextPublisher.publish(
                            context = appCtx,
                            internalId = internalId,
                            title = title,
                            posterUrl = posterUrl,
                            deeplink = deeplink,
                            positionMs = positionMs,
                            durationMs = durationMs,
                            isEpisode = isEpisode,
                            episodeLabel = episodeLabel,
                            isLiveChannel = isLiveChannel,
                        )
                    }
                }
                // The reply is unconditional and comes before the publish runs, so Dart cannot
                // learn whether the publish succeeded.
                result.success(null)
            }
            "removeWatchNext" -> {
                // Only internalId is read for this call. Every other argument is ignored.
                val args = call.arguments as? Map<*, *>
                val internalId = args?.get("internalId") as? String
                // A missing id queues nothing, but the call still replies success.
                if (internalId != null) {
                    val appCtx = activity.applicationContext
                    // This is queued on the same single thread, so it runs after any publish for
                    // the same id that was queued earlier.
                    watchNextExecutor.execute(UiActionRunnable(appCtx, internalId, 3))
                }
                result.success(null)
            }
            "reconcileWatchNext" -> {
                // Same fire-and-forget contract as publishWatchNext; queued
                // on watchNextExecutor behind any pending publishes (FIFO).
                val args = call.arguments as? Map<*, *>
                // Non-String entries are dropped and a missing list becomes empty. For example,
                // ["a", 5, "b"] gives {"a", "b"}.
                val keepIds = (args?.get("keepIds") as? List<*>)
                    ?.mapNotNull { it as? String }
                    ?.toSet()
                    ?: emptySet()
                val appCtx = activity.applicationContext
                // The task is queued even when keepIds is empty.
                watchNextExecutor.execute(UiActionRunnable(appCtx, keepIds, 2))
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    // Serialises a Dart Map<String, String>? to a Bundle. Entries that aren't
    // String to String, or have an empty key, are dropped silently.
    private fun headersBundle(raw: Any?): Bundle? {
        // Anything other than a Map, including null, yields null, so no headers extra is added.
        val map = raw as? Map<*, *> ?: return null
        val bundle = Bundle()
        for ((k, v) in map) {
            // For example, {"Referer": "x", "": "y", "N": 3} keeps only Referer.
            if (k is String && v is String && k.isNotEmpty()) bundle.putString(k, v)
        }
        // An empty Bundle is turned into null, so callers add a headers extra only when it has at
        // least one entry.
        return if (bundle.isEmpty) null else bundle
    }

    private fun launchVod(activity: Activity, call: MethodCall, result: MethodChannel.Result) {
        // A non-Map argument is rejected before any shared state is touched.
        val args = call.arguments as? Map<*, *>
        if (args == null) {
            result.error("INVALID_ARGS", "launchVod requires a Map argument", null)
            return
        }
        val streamUrl = args["streamUrl"] as? String
        // A null or empty string is rejected. The pending flag has not been raised yet.
        if (streamUrl.isNullOrEmpty()) {
            result.error("INVALID_ARGS", "streamUrl is required", null)
            return
        }
        // Label strings are set before the player Activity is started.
        Media3Labels.set(args["labels"] as? Map<*, *>)
        // Optional extras below are added only when present with the expected type. A wrong type
        // is treated the same as absent.
        val intent = Intent(activity, Media3VodPlayerActivity::class.java).apply {
            putExtra("streamUrl", streamUrl)
            // title is always set, defaulting to an empty string, unlike the optional keys after
            // it.
            putExtra("title", (args["title"] as? String) ?: "")
            (args["preferredAudioLang"] as? String)?.let { putExtra("preferredAudioLang", it) }
            (args["preferredTextLang"] as? String)?.let { putExtra("preferredTextLang", it) }
            (args["defaultSleepMinutes"] as? Number)?.let { putExtra("defaultSleepMinutes", it.toInt()) }
            (args["onlineSubtitlesEnabled"] as? Boolean)?.let { putExtra("onlineSubtitlesEnabled", it) }
            (args["autoSubtitleLang"] as? String)?.let { putExtra("autoSubtitleLang", it) }
            (args["subtitle"] as? String)?.let { putExtra("subtitle", it) }
            (args["synopsis"] as? String)?.let { putExtra("synopsis", it) }
            (args["initialPositionMs"] as? Number)?.let { putExtra("initialPositionMs", it.toLong()) }
            (args["userAgent"] as? String)?.let { putExtra("userAgent", it) }
            // The headers extra is omitted unless at least one valid String to String pair
            // survives.
            headersBundle(args["headers"])?.let { putExtra("headers", it) }
            // The comparison with true means only a Boolean true sets the extra. false, null or a
            // non-Boolean leaves it absent.
            if (args["refreshUrlOnRetry"] == true) putExtra("refreshUrlOnRetry", true)
            (args["tuningProfile"] as? Map<*, *>)?.let { putExtra("tuningProfile", tuningMapToBundle(it)) }
            (args["posterUrl"] as? String)?.let { putExtra("posterUrl", it) }
            (args["backdropUrl"] as? String)?.let { putExtra("backdropUrl", it) }
            (args["year"] as? String)?.let { putExtra("year", it) }
            (args["duration"] as? String)?.let { putExtra("duration", it) }
            (args["rating"] as? Number)?.let { putExtra("rating", it.toDouble()) }
            (args["nextEpisodeLabel"] as? String)?.let { putExtra("nextEpisodeLabel", it) }
            (args["nextEpisodeTitle"] as? String)?.let { putExtra("nextEpisodeTitle", it) }
            (args["nextEpisodeThumbUrl"] as? String)?.let { putExtra("nextEpisodeThumbUrl", it) }
            // Skip-intro windows — only forwarded when both ends are provided
            // and the end lies after the start.
            val introStart = (args["introStartMs"] as? Number)?.toLong()
            // Whole-number reads through Number cover both Int and Long from Dart.
            val introEnd   = (args["introEndMs"] as? Number)?.toLong()
            // For example, a start of 5000 and an end of 5000 are dropped together. A start of
            // 5000 and an end of 90000 are both forwarded.
            if (introStart != null && introEnd != null && introEnd > introStart) {
                putExtra("introStartMs", introStart)
                putExtra("introEndMs", introEnd)
            }
            // Recap and outro windows follow the same contract as intros.
            val recapStart = (args["recapStartMs"] as? Number)?.toLong()
            // Recap bounds use the same both-present, end-after-start rule.
            val recapEnd   = (args["recapEndMs"] as? Number)?.toLong()
            if (recapStart != null && recapEnd != null && recapEnd > recapStart) {
                putExtra("recapStartMs", recapStart)
                putExtra("recapEndMs", recapEnd)
            }
            val outroStart = (args["outroStartMs"] as? Number)?.toLong()
            // Outro bounds use the same rule.
            val outroEnd   = (args["outroEndMs"] as? Number)?.toLong()
            if (outroStart != null && outroEnd != null && outroEnd > outroStart) {
                putExtra("outroStartMs", outroStart)
                putExtra("outroEndMs", outroEnd)
            }
            val episodesRaw = args["episodes"] as? List<*>
            // A null or empty episodes list leaves Media3EpisodeStore untouched and hasEpisodes
            // unset.
            if (episodesRaw != null && episodesRaw.isNotEmpty()) {
                val bundles = episodesRaw.mapNotNull { raw ->
                    val m = raw as Map<*, *>
                    // An episode without a numeric episodeId is skipped entirely.
                    val epId = (m["episodeId"] as? Number)?.toInt() ?: return@mapNotNull null
                    // Unlike variants, an episode with a missing url is kept, with an empty-string
                    // url.
                    val epUrl = (m["url"] as? String) ?: ""
                    Bundle().apply {
                        putInt("episodeId", epId)
                        // A missing season or episodeNum becomes 0.
                        putInt("season", (m["season"] as? Number)?.toInt() ?: 0)
                        putInt("episodeNum", (m["episodeNum"] as? Number)?.toInt() ?: 0)
                        putString("title", (m["title"] as? String) ?: "")
                        putString("url", epUrl)
                        (m["plot"] as? String)?.let { putString("plot", it) }
                        (m["thumbUrl"] as? String)?.let { putString("thumbUrl", it) }
                        (m["positionMs"] as? Number)?.let { putLong("positionMs", it.toLong()) }
                        (m["durationMs"] as? Number)?.let { putLong("durationMs", it.toLong()) }
                    }
                }
                if (bundles.isNotEmpty()) {
                    // The index defaults to 0 and is not checked against the list size here. It
                    // counts positions in the filtered list.
                    val idx = (args["currentEpisodeIndex"] as? Number)?.toInt() ?: 0
                    // The store is filled before the Activity starts, so it must hold the list by
                    // the time the player reads hasEpisodes.
                    Media3EpisodeStore.put(bundles, idx)
                    // The episode list itself goes through Media3EpisodeStore;
                    // the Intent only flags that it is populated.
                    putExtra("hasEpisodes", true)
                }
            }
            // X-Ray cast list as a Parcelable ArrayList of Bundles carrying
            // name plus optional character, photoUrl, gender and personId.
            // Entries without `name` are skipped.
            val castRaw = args["xrayCast"] as? List<*>
            // A present but empty cast list, or one where every entry is skipped, adds no xrayCast
            // extra.
            if (castRaw != null) {
                val bundles = castRaw.mapNotNull { raw ->
                    val m = raw as Map<*, *>
                    // The name is the only required field for a cast entry.
                    val name = m["name"] as? String ?: return@mapNotNull null
                    Bundle().apply {
                        putString("name", name)
                        (m["character"] as? String)?.let { putString("character", it) }
                        (m["photoUrl"] as? String)?.let { putString("photoUrl", it) }
                        (m["gender"] as? String)?.let { putString("gender", it) }
                        (m["personId"] as? Number)?.let { putInt("personId", it.toInt()) }
                    }
                }
                if (bundles.isNotEmpty()) {
                    // The list is copied into a java.util.ArrayList because the Intent API
                    // requires that type.
                    putParcelableArrayListExtra("xrayCast", ArrayList(bundles))
                }
            }
            // X-Ray trivia lines as a String ArrayList.
            @Suppress("UNCHECKED_CAST")
            val triviaRaw = args["xrayTrivia"] as? List<String>
            // An empty trivia list adds no extra.
            if (triviaRaw != null && triviaRaw.isNotEmpty()) {
                putStringArrayListExtra("xrayTrivia", ArrayList(triviaRaw))
            }
            // X-Ray fact cards as a Parcelable ArrayList of Bundles, each
            // carrying { type, text, detail?, year? }. Entries without
            // `type` or `text` are skipped.
            val factsRaw = args["xrayFacts"] as? List<*>
            // Fact entries need both type and text. A missing detail or year just leaves that key
            // out.
            if (factsRaw != null) {
                val bundles = factsRaw.mapNotNull { raw ->
                    val m = raw as Map<*, *>
                    val type = m["type"] as? String ?: return@mapNotNull null
                    val text = m["text"] as? String ?: return@mapNotNull null
                    Bundle().apply {
                        putString("type", type)
                        putString("text", text)
                        (m["detail"] as? String)?.let { putString("detail", it) }
                        (m["year"] as? Number)?.let { putInt("year", it.toInt()) }
                    }
                }
                // The extra is added only when at least one fact survives.
                if (bundles.isNotEmpty()) {
                    putParcelableArrayListExtra("xrayFacts", ArrayList(bundles))
                }
            }
            // Pack the variants as a Parcelable ArrayList<Bundle>. Each
            // Bundle carries streamId+quality+url plus the optional
            // title/hint/sharedHint fields. Variant entries with no
            // usable URL are dropped.
            val variantsRaw = args["variants"] as? List<*>
            if (variantsRaw != null) {
                val variantBundles = variantsRaw.mapNotNull { raw ->
                    val m = raw as Map<*, *>
                    // Both a missing url and an empty url drop the variant.
                    val vUrl = m["url"] as? String ?: return@mapNotNull null
                    if (vUrl.isEmpty()) return@mapNotNull null
                    Bundle().apply {
                        // A missing streamId becomes -1 rather than dropping the entry.
                        putInt("streamId", (m["streamId"] as? Number)?.toInt() ?: -1)
                        putString("quality", (m["quality"] as? String) ?: "")
                        putString("url", vUrl)
                        (m["title"] as? String)?.let { putString("title", it) }
                        (m["hint"] as? String)?.let { putString("hint", it) }
                        (m["sharedHint"] as? String)?.let { putString("sharedHint", it) }
                    }
                }
                // The extra is added only if at least one variant has a URL.
                if (variantBundles.isNotEmpty()) {
                    putParcelableArrayListExtra("variants", ArrayList(variantBundles))
                }
            }
            (args["initialVariantStreamId"] as? Number)?.let {
                // This is forwarded whether or not any variants were packed.
                putExtra("initialVariantStreamId", it.toInt())
            }
        }
        // The pending flag is raised just before startActivity. If startActivity throws, the catch
        // lowers it again.
        try {
            markLaunchingMedia3()
            activity.startActivity(intent)
            result.success(null)
        } catch (e: Exception) {
            Log.e(TAG, "launchVod failed", e)
            // Lowering the flag here stops a failed launch from reporting a pending player for the
            // next 30 s.
            markMedia3Closed()
            // e.message may be null. It is passed through as the error message.
            result.error("LAUNCH_FAILED", e.message, null)
        }
    }

    /**
     * Opens [Media3LivePlayerActivity] with a pre-built channel list + start index.
     *
     * Mirrors [launchVod] but for live channels.
     */
    private fun launchLive(activity: Activity, call: MethodCall, result: MethodChannel.Result) {
        // As in launchVod, a non-Map argument fails before any store or flag is touched.
        val args = call.arguments as? Map<*, *>
        if (args == null) {
            result.error("INVALID_ARGS", "launchLive requires a Map argument", null)
            return
        }
        val channelsRaw = args["channels"] as? List<*>
        // isNullOrEmpty rejects both a missing list and an empty one.
        if (channelsRaw.isNullOrEmpty()) {
            result.error("INVALID_ARGS", "channels is required and non-empty", null)
            return
        }
        // Labels are set even if every channel later turns out to be invalid.
        Media3Labels.set(args["labels"] as? Map<*, *>)

        // The channel list goes through Media3LiveChannelStore rather than
        // Intent extras.
        val bundles = channelsRaw.mapNotNull { raw ->
            val m = raw as Map<*, *>
            // A channel needs a numeric streamId and a non-empty url. Otherwise it is skipped.
            val streamId = (m["streamId"] as? Number)?.toInt() ?: return@mapNotNull null
            val url = m["url"] as? String ?: return@mapNotNull null
            if (url.isEmpty()) return@mapNotNull null
            Bundle().apply {
                putInt("streamId", streamId)
                // A missing name becomes an empty string.
                putString("name", (m["name"] as? String) ?: "")
                putString("url", url)
                (m["logoUrl"] as? String)?.let { putString("logoUrl", it) }
                (m["epgNowTitle"] as? String)?.let { putString("epgNowTitle", it) }
                (m["epgNowStartMs"] as? Number)?.let { putLong("epgNowStartMs", it.toLong()) }
                (m["epgNowEndMs"] as? Number)?.let { putLong("epgNowEndMs", it.toLong()) }
                (m["epgNextTitle"] as? String)?.let { putString("epgNextTitle", it) }
                (m["qualityLabel"] as? String)?.let { putString("qualityLabel", it) }
                // isFavorite is always written, defaulting to false.
                putBoolean("isFavorite", (m["isFavorite"] as? Boolean) ?: false)
                // Per-channel stream variants as {streamId, quality, url}
                // entries; entries without a usable URL are dropped.
                @Suppress("UNCHECKED_CAST")
                val variantsRaw = m["variants"] as? List<Map<*, *>>
                if (variantsRaw != null) {
                    val variantBundles = variantsRaw.mapNotNull { v ->
                        val vSid = (v["streamId"] as? Number)?.toInt() ?: return@mapNotNull null
                        val vUrl = v["url"] as? String ?: return@mapNotNull null
                        if (vUrl.isEmpty()) return@mapNotNull null
                        Bundle().apply {
                            putInt("streamId", vSid)
                            putString("quality", (v["quality"] as? String) ?: "")
                            putString("url", vUrl)
                        }
                    }
                    if (variantBundles.isNotEmpty()) {
                        // Channel variants are nested in the channel's own Bundle, not added as an
                        // Intent extra.
                        putParcelableArrayList("variants", ArrayList(variantBundles))
                    }
                }
                // Preferred variant carried alongside `variants`.
                (m["preferredStreamId"] as? Number)?.let { putInt("preferredStreamId", it.toInt()) }
                (m["preferredUrl"] as? String)?.let { putString("preferredUrl", it) }
            }
        }
        // If every entry was skipped, this errors out before the store is written or the pending
        // flag is raised.
        if (bundles.isEmpty()) {
            result.error("INVALID_ARGS", "channels list contained no valid entries", null)
            return
        }
        // initialIndex defaults to 0 and is not clamped here. It counts positions in the filtered
        // bundles list.
        val initialIndex = (args["initialIndex"] as? Number)?.toInt() ?: 0
        // The channel list is stored before the Intent is built and started.
        Media3LiveChannelStore.put(ArrayList(bundles), initialIndex)

        // The Intent only carries the lightweight parameters.
        val intent = Intent(activity, Media3LivePlayerActivity::class.java).apply {
            (args["userAgent"] as? String)?.let { putExtra("userAgent", it) }
            // Headers follow the same rule as in launchVod: the extra is omitted when no valid
            // pair remains.
            headersBundle(args["headers"])?.let { putExtra("headers", it) }
            (args["tuningProfile"] as? Map<*, *>)?.let { putExtra("tuningProfile", tuningMapToBundle(it)) }
            (args["preferredAudioLang"] as? String)?.let { putExtra("preferredAudioLang", it) }
            (args["preferredTextLang"] as? String)?.let { putExtra("preferredTextLang", it) }
            (args["defaultSleepMinutes"] as? Number)?.let { putExtra("defaultSleepMinutes", it.toInt()) }
            (args["initialReplayStart"] as? String)?.let { putExtra("initialReplayStart", it) }
            (args["initialReplayDurationMin"] as? Number)?.let { putExtra("initialReplayDurationMin", it.toInt()) }
            (args["initialReplayTitle"] as? String)?.let { putExtra("initialReplayTitle", it) }
        }
        // The launch contract is the same as launchVod: raise the flag, start the Activity, and
        // lower the flag if startActivity throws.
        try {
            markLaunchingMedia3()
            activity.startActivity(intent)
            result.success(null)
        } catch (e: Exception) {
            Log.e(TAG, "launchLive failed", e)
            markMedia3Closed()
            // Because the store was already filled, it still holds the channel list after a failed
            // start.
            result.error("LAUNCH_FAILED", e.message, null)
        }
    }

    /**
     * Keys missing from the map are simply left out of the Bundle. toInt truncates fractional
     * seconds, so 2.7 becomes 2.
     */
    private fun tuningMapToBundle(map: Map<*, *>): Bundle = Bundle().apply {
        (map["networkTimeoutSec"] as? Number)?.let { putInt("networkTimeoutSec", it.toInt()) }
        (map["cacheSecs"] as? Number)?.let { putInt("cacheSecs", it.toInt()) }
        (map["reconnectDelayMaxSec"] as? Number)?.let { putInt("reconnectDelayMaxSec", it.toInt()) }
    }
}
