package com.privavia.app.media3

import android.view.KeyEvent
import androidx.media3.common.C
import com.privavia.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import example.ClockedAudioTrack
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** The job: Dart opens a film with launchVod and a viewer watches it with the remote. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ClockedAudioTrack::class])
class VodPlayerJobTest {
    @Test
    fun filmPlaysAsAViewerUsesIt() {
        VodKit().use { k ->
            val srt = File.createTempFile("film", ".srt").apply { writeText("1\n00:00:01,000 --> 00:00:02,000\nBonjour\n") }
            k.answers["requestSubtitleSearch"] = mapOf("results" to listOf(mapOf("fileId" to 42, "fileName" to "film.fr.srt", "language" to "fr")))
            k.answers["requestSubtitleDownload"] = mapOf("path" to srt.path)
            k.answers["requestActorTitles"] = listOf(mapOf("title" to "Autre film", "year" to 2019))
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
            assertTrue(p.currentPosition in 1500..3900)
            assertTrue(k.requests.first().let { it.startsWith("/film.wav ") && "User-agent=PrivaviaTest" in it })
            k.await("the skip button") { VodKit.shows(a, R.id.vod_skip) }
            VodKit.click(a, R.id.vod_skip)
            assertTrue(p.currentPosition >= 4000)
            k.await("progress") { k.sent("onProgressUpdate").isNotEmpty() }
            VodKit.click(a, R.id.exo_play_pause)
            assertFalse(p.playWhenReady)

            VodKit.click(a, R.id.vod_btn_tracks)
            VodKit.click(a, "Sous-titres")
            VodKit.click(a, "Rechercher en ligne")
            VodKit.click(a, "film.fr.srt")
            assertEquals(mapOf("fileId" to 42, "fileName" to "film.fr.srt", "language" to "fr"), k.sent("requestSubtitleDownload").single())
            k.await("the subtitle track") { p.currentTracks.groups.any { it.type == C.TRACK_TYPE_TEXT } }
            VodKit.click(a, R.id.vod_btn_tracks)
            VodKit.click(a, "Sous-titres")
            VodKit.click(a, "En ligne")
            VodKit.click(a, R.id.vod_btn_tracks)
            VodKit.click(a, "Sous-titres")
            VodKit.click(a, "Synchronisation")
            VodKit.click(a, "+1 s")
            assertEquals(1000L, SubtitleShift.savedOffset(a, 42))

            VodKit.click(a, R.id.vod_btn_episodes)
            VodKit.click(a, "2. Second")
            assertEquals(listOf(mapOf("newIndex" to 1)), k.sent("onEpisodeSelected"))
            k.await("the second episode") { k.requests.any { it.startsWith("/ep2.wav") } && VodKit.ready(a) }
            VodKit.click(a, R.id.exo_play_pause)

            VodKit.click(a, R.id.vod_btn_xray)
            VodKit.click(a, "Ann")
            assertEquals(listOf(mapOf("personId" to 7)), k.sent("requestActorTitles"))
            assertTrue(VodKit.showsText(a, "Autre film"))
            repeat(4) { if (!a.isFinishing) a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) }
            assertTrue(a.isFinishing)
            k.await("the close") { k.sent("onVodPlayerClosed").isNotEmpty() }
            val closed = k.sent("onVodPlayerClosed").single()!!
            assertTrue(closed["finalPositionMs"] as Long > 0)
            assertEquals(10_000L, closed["finalDurationMs"])
        }
    }
}
