/*
 * Runs the player end to end on a TV-sized Robolectric screen whose audio track follows the clock.
 * VodKit launches the activity against a local server and answers the player's Dart calls from
 * k.answers. It records each request line and each call the player sends. The first test walks one
 * viewing session by clicks: resume, skip the intro, pause, find and sync an online subtitle,
 * switch episode, look up an actor, then back out and check the close report. The second test
 * drives the chrome, the up-next panel and the error overlay with D-pad keys only. Each step
 * relies on the state the step before it left.
 */
package com.privavia.app.media3

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.media3.common.C
import androidx.media3.ui.PlayerView
import com.privavia.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import example.ClockedAudioTrack
import example.Remote
import org.robolectric.Shadows.shadowOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/** The job: Dart opens a film with launchVod and a viewer watches it with the remote. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ClockedAudioTrack::class], qualifiers = "w960dp-h540dp-land-television-mdpi")
class VodPlayerJobTest {
    /**
     * Runs in the constructor, and JUnit builds a fresh instance for each test method, so every
     * test starts in TV mode.
     */
    init { Remote.tvMode() }

    @Test
    fun filmPlaysAsAViewerUsesIt() {
        VodKit().use { k ->
            val srt = File.createTempFile("film", ".srt").apply { writeText("1\n00:00:01,000 --> 00:00:02,000\nBonjour\n") }
            k.answers["requestSubtitleSearch"] = mapOf("results" to listOf(mapOf("fileId" to 42, "fileName" to "film.fr.srt", "language" to "fr")))
            k.answers["requestSubtitleDownload"] = mapOf("path" to srt.path)
            k.answers["requestActorTitles"] = listOf(mapOf("title" to "Autre film", "year" to 2019))
            // The start at 1500 ms lies inside the 1000 to 4000 ms intro window, so the skip
            // button can appear at once. Variant 1 has the same url as streamUrl.
            val a = k.launch(mapOf(
                "streamUrl" to "${k.server}/film.wav", "title" to "Film", "initialPositionMs" to 1500,
                "introStartMs" to 1000, "introEndMs" to 4000, "preferredAudioLang" to "fr", "preferredTextLang" to "fr",
                "onlineSubtitlesEnabled" to true, "userAgent" to "PrivaviaTest",
                "episodes" to listOf(
                    mapOf("episodeId" to 1, "season" to 1, "episodeNum" to 1, "title" to "Premier", "url" to "${k.server}/ep1.wav"),
                    mapOf("episodeId" to 2, "season" to 1, "episodeNum" to 2, "title" to "Second", "url" to "${k.server}/ep2.wav"),
                ),
                "xrayCast" to listOf(mapOf("name" to "Ann", "personId" to 7), mapOf("name" to "Bob", "personId" to 8)),
                "variants" to listOf(
                    mapOf("streamId" to 1, "quality" to "1080p", "url" to "${k.server}/film.wav"),
                    mapOf("streamId" to 2, "quality" to "720p", "url" to "${k.server}/film720.wav"),
                ),
                "initialVariantStreamId" to 1,
            ))
            val p = VodKit.player(a)
            k.await("ready") { VodKit.ready(a) }
            // The position has moved past the resume point but not yet out of the intro.
            assertTrue(p.currentPosition in 1500..3900)
            // The first request line should start with the path and carry the userAgent given in
            // the arguments.
            assertTrue(k.requests.first().let { it.startsWith("/film.wav ") && "User-agent=PrivaviaTest" in it })
            k.await("the skip button") { VodKit.shows(a, R.id.vod_skip) }
            VodKit.click(a, R.id.vod_skip)
            // Skip seeks to the end of the intro window, 4000 ms.
            assertTrue(p.currentPosition >= 4000)
            k.await("progress") { k.sent("onProgressUpdate").isNotEmpty() }
            VodKit.click(a, R.id.exo_play_pause)
            assertFalse(p.playWhenReady)

            VodKit.click(a, R.id.vod_btn_tracks)
            VodKit.click(a, "Sous-titres")
            VodKit.click(a, "Rechercher en ligne")
            VodKit.click(a, "film.fr.srt")
            // The search result entry is sent back to Dart unchanged as the download request.
            assertEquals(mapOf("fileId" to 42, "fileName" to "film.fr.srt", "language" to "fr"), k.sent("requestSubtitleDownload").single())
            k.await("the subtitle track") { p.currentTracks.groups.any { it.type == C.TRACK_TYPE_TEXT } }
            VodKit.click(a, R.id.vod_btn_tracks)
            VodKit.click(a, "Sous-titres")
            VodKit.click(a, "En ligne")
            VodKit.click(a, R.id.vod_btn_tracks)
            VodKit.click(a, "Sous-titres")
            VodKit.click(a, "Synchronisation")
            VodKit.click(a, "+1 s")
            // One "+1 s" press is stored as 1000 ms under the subtitle's fileId, 42.
            assertEquals(1000L, SubtitleShift.savedOffset(a, 42))

            VodKit.click(a, R.id.vod_btn_episodes)
            VodKit.click(a, "2. Second")
            // The index is zero-based, so the second episode is reported as 1.
            assertEquals(listOf(mapOf("newIndex" to 1)), k.sent("onEpisodeSelected"))
            k.await("the second episode") { k.requests.any { it.startsWith("/ep2.wav") } && VodKit.ready(a) }
            VodKit.click(a, R.id.exo_play_pause)

            VodKit.click(a, R.id.vod_btn_xray)
            VodKit.click(a, "Ann")
            assertEquals(listOf(mapOf("personId" to 7)), k.sent("requestActorTitles"))
            assertTrue(VodKit.showsText(a, "Autre film"))
            // Up to four Back presses, stopping once the activity is finishing, to unwind the
            // actor list and the panels before closing.
            repeat(4) { if (!a.isFinishing) press(a, KeyEvent.KEYCODE_BACK) }
            assertTrue(a.isFinishing)
            k.await("the close") { k.sent("onVodPlayerClosed").isNotEmpty() }
            val closed = k.sent("onVodPlayerClosed").single()!!
            // The film had to play for a while before close. The expected duration is 10 000 ms,
            // the length of the file playing at close.
            assertTrue(closed["finalPositionMs"] as Long > 0)
            assertEquals(10_000L, closed["finalDurationMs"])
        }
    }

    /** Presses [codes] on [a], each after a frame has been drawn, and runs what they posted. */
    private fun press(a: Activity, vararg codes: Int) = codes.forEach {
        // The clock is advanced by 50 ms before the key, and afterwards idle() runs the tasks the
        // key posted at that time, so focus read after press() is current.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Remote.press(a, it)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theRemoteReachesEveryControl() {
        VodKit().use { k ->
            val fr = File.createTempFile("film", ".srt").apply { writeText("1\n00:00:01,000 --> 00:00:09,000\nBonjour\n") }
            // autoSubtitleLang "fr" picks this cached French subtitle without any menu.
            k.answers["requestCachedSubtitles"] = mapOf("fr" to mapOf("path" to fr.path, "fileId" to 42))
            k.answers["requestFreshVodUrl"] = "${k.server}/fresh.wav"
            // Chrome: Up reaches the buttons over the time bar. In Audio and subtitles, Down from the
            // subtitles tab goes to its selected row, and Up from it to "off".
            val a = k.launch(mapOf("streamUrl" to "${k.server}/film.wav", "onlineSubtitlesEnabled" to true, "autoSubtitleLang" to "fr"))
            val p = VodKit.player(a)
            k.await("the subtitle track") { p.currentTracks.groups.any { it.type == C.TRACK_TYPE_TEXT && it.isSelected } }
            // Up to three Up presses, stopping as soon as the chrome holds focus.
            repeat(3) { if (!a.findViewById<View>(R.id.vod_chrome).hasFocus()) press(a, KeyEvent.KEYCODE_DPAD_UP) }
            repeat(6) { if (Remote.focus(a) != "vod_btn_tracks") press(a, KeyEvent.KEYCODE_DPAD_LEFT) }
            // Keys on the buttons keep the controller, and the buttons with it, shown past its 5 s.
            for (code in listOf(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT)) {
                // The two 3 s waits total 6 s, longer than the controller's 5 s timeout, with a
                // key between them. The visibility check below needs both keys to have reset the
                // timer.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
                press(a, code)
            }
            assertTrue(a.findViewById<PlayerView>(R.id.vod_player_view).isControllerFullyVisible)
            assertEquals("vod_btn_tracks", Remote.focus(a))
            // Center opens the menu, Up reaches the tabs, Right selects the subtitles tab, and
            // Down lands on its selected row.
            press(a, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN)
            assertEquals("Français", Remote.focus(a))
            // Up from the selected row reaches "off", and Center disables text tracks.
            press(a, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER)
            assertTrue(C.TRACK_TYPE_TEXT in p.trackSelectionParameters.disabledTrackTypes)
            // The first Back closes the menu and the second closes the player.
            press(a, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK)
            assertEquals(true, k.sent("onVodPlayerClosed").single()!!["textDisabledByUser"])
            // Outro: the up-next panel takes focus; the skip button is to its left, the countdown below.
            val b = k.launch(mapOf(
                "streamUrl" to "${k.server}/film.wav", "initialPositionMs" to 1000, "outroStartMs" to 7000, "outroEndMs" to 9500,
                "nextEpisodeTitle" to "Second",
            ))
            // Starting at 1000 ms with the outro at 7000 to 9500 ms, the panel takes focus once
            // playback enters the outro.
            k.await("the up-next panel") { Remote.focus(b) == "vod_up_next" }
            press(b, KeyEvent.KEYCODE_DPAD_LEFT)
            assertEquals("vod_skip", Remote.focus(b))
            press(b, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN)
            assertEquals("vod_up_next_countdown", Remote.focus(b))
            // Center on the countdown cancels the up-next panel.
            press(b, KeyEvent.KEYCODE_DPAD_CENTER)
            assertFalse(VodKit.shows(b, R.id.vod_up_next))
            b.finish()
            // Error: the overlay's buttons take focus over the controller; Center on Retry plays a fresh URL.
            val c = k.launch(mapOf("streamUrl" to "${k.server}/expired", "refreshUrlOnRetry" to true))
            k.await("the error overlay") { VodKit.shows(c, R.id.vod_error) }
            assertEquals("vod_error_retry", Remote.focus(c))
            press(c, KeyEvent.KEYCODE_DPAD_RIGHT)
            assertEquals("vod_error_restart", Remote.focus(c))
            // Left returns to Retry, and Center fires it. The refresh answer set at the top of the
            // test supplies /fresh.wav.
            press(c, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER)
            k.await("the fresh URL") { VodKit.ready(c) }
            assertTrue(k.requests.any { it.startsWith("/fresh.wav ") })
        }
    }
}
