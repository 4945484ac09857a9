/*
 * Tests publishing, removing and reconciling Android TV Watch Next rows. Registering the provider
 * in init gives WatchNextPrograms.CONTENT_URI something to answer. The first test goes through
 * MainActivity and Dart on the "privavia/player" channel, and the plugin writes on its own thread,
 * so assertions poll with awaitRows. The second test calls WatchNextPublisher.publish directly and
 * reads the rows at once. rows() turns each row into "internalId type position" so sets can be
 * compared.
 */
package com.privavia.app.media3

import android.media.tv.TvContract.WatchNextPrograms
import android.media.tv.WatchNextProviderStandIn
import com.privavia.app.Dart
import com.privavia.app.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WatchNextTest {
    private val app = RuntimeEnvironment.getApplication()

    init {
        WatchNextProviderStandIn.register()
    }

    /** The rows as "internalId type position". */
    private fun rows(): Set<String> = app.contentResolver.query(WatchNextPrograms.CONTENT_URI, null, null, null, null)!!.use {
        // A set, so the comparison does not depend on row order.
        buildSet {
            while (it.moveToNext()) add(
                listOf(
                    WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID, WatchNextPrograms.COLUMN_TYPE,
                    WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS,
                ).joinToString(" ") { c -> it.getString(it.getColumnIndexOrThrow(c)) }
            )
        }
    }

    /** The plugin writes on its own thread: waits up to 2 s for the rows to become [expected]. */
    private fun awaitRows(vararg expected: String) {
        // 100 tries 20 ms apart give about 2 s. The final assertEquals reports the rows actually
        // found.
        repeat(100) { if (rows() == expected.toSet()) return else Thread.sleep(20) }
        assertEquals(expected.toSet(), rows())
    }

    @Test
    fun pluginPublishesRemovesAndReconcilesRows() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dart = Dart(activity)
        val replies = ArrayList<Any?>()
        fun call(method: String, args: Map<String, Any?>) { replies += dart.call("privavia/player", method, args) }

        // An entry with no title gets no row; "x" never appears in the expected sets.
        call("publishWatchNext", mapOf("internalId" to "x", "deeplink" to "privavia://vod/0"))
        // isEpisode gives TYPE_TV_EPISODE, and position 60 000 is stored.
        call(
            "publishWatchNext", mapOf(
                "internalId" to "ep-1", "title" to "Pilot", "deeplink" to "privavia://series/1/1",
                "positionMs" to 60_000, "durationMs" to 2_400_000, "isEpisode" to true, "episodeLabel" to "S1 E1",
            )
        )
        call("publishWatchNext", mapOf("internalId" to "film-7", "title" to "Film", "deeplink" to "privavia://vod/7", "positionMs" to 300_000L))
        awaitRows("ep-1 ${WatchNextPrograms.TYPE_TV_EPISODE} 60000", "film-7 ${WatchNextPrograms.TYPE_MOVIE} 300000")

        call("removeWatchNext", mapOf("internalId" to "ep-1"))
        awaitRows("film-7 ${WatchNextPrograms.TYPE_MOVIE} 300000")
        // The reconcile keeps film-7, and "gone" has no row to keep.
        call("reconcileWatchNext", mapOf("keepIds" to listOf("film-7", "gone")))
        // Queued behind the reconcile: once it shows, the reconcile has run.
        call("publishWatchNext", mapOf("internalId" to "film-8", "title" to "Sequel", "deeplink" to "privavia://vod/8"))
        awaitRows("film-7 ${WatchNextPrograms.TYPE_MOVIE} 300000", "film-8 ${WatchNextPrograms.TYPE_MOVIE} 0")
        // An empty keep list removes every row.
        call("reconcileWatchNext", mapOf("keepIds" to emptyList<String>()))
        awaitRows()
        // There were seven calls, and each replied null.
        assertEquals(List(7) { null }, replies)
    }

    @Test
    fun publishingTheSameIdAgainUpdatesItsRow() {
        // The same id is published twice, with positions 1000 and 2000. The expected single row
        // shows the second call updated the first row instead of adding another.
        repeat(2) { i ->
            WatchNextPublisher.publish(app, "ch-5", "News", null, "privavia://live/5", 1000L * (i + 1), 0, false, null, true)
        }
        assertEquals(setOf("ch-5 ${WatchNextPrograms.TYPE_CHANNEL} 2000"), rows())
    }
}
