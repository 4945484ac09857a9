package com.privavia.app.media3

import android.content.ContentValues
import android.content.Context
import android.media.tv.TvContract
import android.media.tv.TvContract.WatchNextPrograms
import android.util.Log

/**
 * Writes the app's Android TV "Watch Next" (continue watching) rows through the system's TV
 * provider, one row per [internalId] (kept in the row's internal provider id). Runs on the
 * plugin's watch-next thread; a device without the provider only logs.
 */
object WatchNextPublisher {
    private const val TAG = "WatchNextPublisher"
    private const val BY_INTERNAL_ID = "${WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID}=?"

    /** Inserts the row for [internalId], or updates it in place when it already exists. */
    fun publish(
        context: Context,
        internalId: String,
        title: String,
        posterUrl: String?,
        deeplink: String,
        positionMs: Long,
        durationMs: Long,
        isEpisode: Boolean,
        episodeLabel: String?,
        isLiveChannel: Boolean,
    ) = guarded("publish") {
        val values = ContentValues().apply {
            put(WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID, internalId)
            put(WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE, WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE)
            put(
                WatchNextPrograms.COLUMN_TYPE, when {
                    isLiveChannel -> WatchNextPrograms.TYPE_CHANNEL
                    isEpisode -> WatchNextPrograms.TYPE_TV_EPISODE
                    else -> WatchNextPrograms.TYPE_MOVIE
                }
            )
            put(WatchNextPrograms.COLUMN_TITLE, title)
            put(WatchNextPrograms.COLUMN_EPISODE_TITLE, episodeLabel)
            put(WatchNextPrograms.COLUMN_POSTER_ART_URI, posterUrl)
            // A plain deep link parses as a VIEW intent for it.
            put(WatchNextPrograms.COLUMN_INTENT_URI, deeplink)
            put(WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, positionMs)
            put(WatchNextPrograms.COLUMN_DURATION_MILLIS, durationMs)
            put(WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, System.currentTimeMillis())
        }
        val resolver = context.contentResolver
        val rowId = resolver.query(
            WatchNextPrograms.CONTENT_URI, arrayOf(WatchNextPrograms._ID), BY_INTERNAL_ID, arrayOf(internalId), null
        )?.use { if (it.moveToFirst()) it.getLong(0) else null }
        if (rowId != null) {
            resolver.update(TvContract.buildWatchNextProgramUri(rowId), values, null, null)
        } else {
            resolver.insert(WatchNextPrograms.CONTENT_URI, values)
        }
    }

    /** Deletes the row for [internalId]. */
    fun remove(context: Context, internalId: String) = guarded("remove") {
        context.contentResolver.delete(WatchNextPrograms.CONTENT_URI, BY_INTERNAL_ID, arrayOf(internalId))
    }

    /** Deletes the app's rows whose internal id is not in [keepIds]. */
    fun removeAllExcept(context: Context, keepIds: Set<String>) = guarded("reconcile") {
        val resolver = context.contentResolver
        val stale = ArrayList<Long>()
        resolver.query(
            WatchNextPrograms.CONTENT_URI,
            arrayOf(WatchNextPrograms._ID, WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID), null, null, null
        )?.use { while (it.moveToNext()) if (it.getString(1) !in keepIds) stale += it.getLong(0) }
        for (id in stale) resolver.delete(TvContract.buildWatchNextProgramUri(id), null, null)
    }

    private inline fun guarded(what: String, block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            Log.w(TAG, "Watch Next $what failed", e)
        }
    }
}
