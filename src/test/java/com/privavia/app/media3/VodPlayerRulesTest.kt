/*
 * Checks the VOD player's rules, one test per rule, each launched through VodKit with its own
 * arguments. film() and ep() build the argument maps, and later pairs replace earlier keys of the
 * same name. Each test waits on player or UI state with k.await. It then asserts on the calls sent
 * to Dart (k.sent) and the request lines the server saw (k.requests). Several tests launch a
 * second activity in the same VodKit, so counts in k.sent add up across launches.
 */
package com.privavia.app.media3

import android.widget.TextView
import androidx.media3.common.C
import com.privavia.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import example.ClockedAudioTrack
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/** The VOD player's rules, each through launchVod and the player as a viewer drives it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ClockedAudioTrack::class])
class VodPlayerRulesTest {
    /**
     * Extra pairs are added after the defaults, and Map plus lets them override "streamUrl" or
     * "title".
     */
    private fun film(k: VodKit, vararg extra: Pair<String, Any?>) =
        mapOf("streamUrl" to "${k.server}/film.wav", "title" to "Film") + extra

    /**
     * Builds one episode of season 1, numbered and titled from n. The extras can add fields such
     * as a saved position.
     */
    private fun ep(n: Int, url: String, vararg extra: Pair<String, Any?>) =
        mapOf("episodeId" to n, "season" to 1, "episodeNum" to n, "title" to "E$n", "url" to url) + extra

    @Test
    fun resumesAndReportsTheCloseOnceWithTheSubtitleState() {
        VodKit().use { k ->
            val a = k.launch(film(k, "initialPositionMs" to 6000))
            k.await("ready") { VodKit.ready(a) }
            assertTrue(VodKit.player(a).currentPosition >= 6000)
            VodKit.click(a, R.id.vod_btn_tracks)
            VodKit.click(a, "Sous-titres")
            // Turning subtitles off is reported on close as textDisabledByUser = true.
            VodKit.click(a, "Désactivés")
            VodKit.click(a, R.id.vod_btn_back)
            // The activity is torn down after Back has already closed it. single() below checks
            // that the close is still reported only once.
            k.controller.pause().stop().destroy()
            k.await("the close") { k.sent("onVodPlayerClosed").isNotEmpty() }
            val closed = k.sent("onVodPlayerClosed").single()!!
            assertTrue(closed["finalPositionMs"] as Long >= 6000)
            assertEquals(10_000L, closed["finalDurationMs"])
            assertEquals(true, closed["textDisabledByUser"])
            // No external subtitle was loaded, so extSubLang is null.
            assertEquals(null, closed["extSubLang"])
        }
    }

    @Test
    fun cachedSubtitleComesBackWithItsRememberedSyncOffset() {
        VodKit().use { k ->
            val srt = File.createTempFile("cached", ".srt").apply { writeText("1\n00:00:03,000 --> 00:00:04,000\nSalut\n") }
            k.answers["requestCachedSubtitles"] = mapOf("fr" to mapOf("path" to srt.path, "fileId" to 42))
            // The offset is saved before launch, so the cached track is shifted as soon as it
            // loads.
            SubtitleShift.saveOffset(RuntimeEnvironment.getApplication(), 42, 2000)
            val a = k.launch(film(k, "onlineSubtitlesEnabled" to true, "autoSubtitleLang" to "fr"))
            k.await("the subtitle track") { VodKit.player(a).currentTracks.groups.any { it.type == C.TRACK_TYPE_TEXT && it.isSelected } }
            // The shifted copy is named after the fileId and the offset. Its cue at 3 to 4 s moves
            // by 2000 ms to 5 to 6 s.
            val shifted = File(a.cacheDir, "subtitle_sync/42_2000.srt")
            assertTrue(shifted.readText().contains("00:00:05,000 --> 00:00:06,000"))
            VodKit.click(a, R.id.vod_btn_back)
            k.await("the close") { k.sent("onVodPlayerClosed").isNotEmpty() }
            assertEquals(listOf("fr", 42), k.sent("onVodPlayerClosed").single()!!.let { listOf(it["extSubLang"], it["extSubFileId"]) })
        }
    }

    @Test
    fun skipButtonShowsOnlyInsideAWindowAndSeeksToItsEnd() {
        VodKit().use { k ->
            val a = k.launch(film(k, "initialPositionMs" to 500, "introStartMs" to 0, "introEndMs" to 2000,
                "recapStartMs" to 5000, "recapEndMs" to 6000, "outroStartMs" to 8500, "outroEndMs" to 9500))
            val p = VodKit.player(a)
            val skip = a.findViewById<TextView>(R.id.vod_skip)
            k.await("the intro button") { skip.isShown && skip.text == "Passer l'intro" }
            p.seekTo(3000)
            k.await("no button between windows") { !skip.isShown }
            p.seekTo(5200)
            k.await("the recap button") { skip.isShown && skip.text == "Passer le récap" }
            VodKit.click(a, R.id.vod_skip)
            // Skipping the recap seeks to its end, 6000 ms.
            assertTrue(p.currentPosition >= 6000)
            p.seekTo(8600)
            k.await("the credits button") { skip.isShown && skip.text == "Passer le générique" }
        }
    }

    @Test
    fun upNextCountsDownNearTheEndUnlessCancelled() {
        VodKit().use { k ->
            val next = arrayOf("nextEpisodeLabel" to "S1 E2", "nextEpisodeTitle" to "Second")
            val a = k.launch(film(k, *next))
            k.await("ready") { VodKit.ready(a) }
            // A seek to 8800 ms, close to the 10 s end, brings up the panel. Playback has passed
            // 9000 ms by the time it shows.
            VodKit.player(a).seekTo(8800)
            k.await("the panel") { VodKit.shows(a, R.id.vod_up_next) }
            assertTrue(VodKit.player(a).currentPosition >= 9000)
            assertTrue(VodKit.showsText(a, "S1 E2") && VodKit.showsText(a, "Second"))
            // If the countdown is left to run out, it requests the next episode once and closes
            // the player once.
            k.await("the next episode") { k.sent("onNextEpisodeRequested").size == 1 && k.sent("onVodPlayerClosed").size == 1 }
            assertTrue(a.isFinishing)

            val b = k.launch(film(k, *next, "initialPositionMs" to 9000))
            k.await("the panel") { VodKit.shows(b, R.id.vod_up_next) }
            // Clicking the countdown cancels it. Playback still ends and closes (2 closes in
            // total), but no second next-episode request is made.
            VodKit.click(b, R.id.vod_up_next_countdown)
            k.await("the end") { k.sent("onVodPlayerClosed").size == 2 }
            assertFalse(VodKit.shows(b, R.id.vod_up_next))
            assertEquals(1, k.sent("onNextEpisodeRequested").size)
        }
    }

    @Test
    fun episodePickRestartsFinishedOnesAndLeavesUrlLessOnesToDart() {
        VodKit().use { k ->
            val a = k.launch(film(k, "episodes" to listOf(
                ep(1, "${k.server}/ep1.wav"),
                ep(2, "${k.server}/ep2.wav", "positionMs" to 9800, "durationMs" to 10_000),
                ep(3, ""),
            )))
            k.await("ready") { VodKit.ready(a) }
            VodKit.click(a, R.id.vod_btn_episodes)
            assertTrue(VodKit.showsText(a, "SAISON 1"))
            // Picking the episode already playing sends nothing to Dart.
            VodKit.click(a, "1. E1")
            assertTrue(k.sent("onEpisodeSelected").isEmpty())
            VodKit.click(a, R.id.vod_btn_episodes)
            VodKit.click(a, "2. E2")
            k.await("the second episode") { k.requests.any { it.startsWith("/ep2.wav") } && VodKit.ready(a) }
            // The finished episode restarts near the beginning instead of resuming at 9800 ms.
            assertTrue(VodKit.player(a).currentPosition < 5000)
            VodKit.click(a, R.id.vod_btn_episodes)
            // An episode without a url is reported to Dart and the player closes, so Dart has to
            // play it.
            VodKit.click(a, "3. E3")
            k.await("the close") { k.sent("onVodPlayerClosed").isNotEmpty() }
            assertEquals(listOf(1, 2), k.sent("onEpisodeSelected").map { it!!["newIndex"] })
            assertTrue(a.isFinishing)
        }
    }

    @Test
    fun retryReloadsWithAFreshUrlOnlyWhenAllowed() {
        VodKit().use { k ->
            k.answers["requestFreshVodUrl"] = "${k.server}/fresh.wav"
            // /gone fails with an HTTP status error. With refreshUrlOnRetry set, Retry asks Dart
            // for a fresh url.
            val a = k.launch(mapOf("streamUrl" to "${k.server}/gone", "refreshUrlOnRetry" to true))
            k.await("the error") { VodKit.shows(a, R.id.vod_error) }
            assertEquals(mapOf("ok" to false, "code" to "ERROR_CODE_IO_BAD_HTTP_STATUS", "isLive" to false), k.sent("onPlaybackHealth").last())
            // The quality button stays hidden on the error overlay here; no variants were passed.
            assertFalse(VodKit.shows(a, R.id.vod_error_quality))
            VodKit.click(a, R.id.vod_error_retry)
            k.await("the fresh stream") { VodKit.ready(a) }
            assertTrue(k.requests.any { it.startsWith("/fresh.wav") })
            assertFalse(VodKit.shows(a, R.id.vod_error))

            // Without refreshUrlOnRetry, Retry requests the same url again. The count taken before
            // the click is the baseline to wait past.
            val b = k.launch(mapOf("streamUrl" to "${k.server}/gone"))
            k.await("the error") { VodKit.shows(b, R.id.vod_error) }
            val tries = k.requests.count { it.startsWith("/gone ") }
            VodKit.click(b, R.id.vod_error_retry)
            k.await("the same url again") { k.requests.count { it.startsWith("/gone ") } > tries }
            // The only fresh-url request is the one from the first launch.
            assertEquals(1, k.sent("requestFreshVodUrl").size)
        }
    }
}
