package com.privavia.app.media3

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId
import androidx.media3.ui.PlayerView
import com.privavia.app.Dart
import com.privavia.app.MainActivity
import com.privavia.app.R
import example.ClockedAudioTrack
import example.Remote
import example.StreamServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.IOException
import java.time.Duration

/**
 * The live player through Media3Plugin and Media3LivePlayerActivity, with a Dart side that records
 * what it hears and answers from [answers], and the host's StreamServer (`.wav` paths play, others 404).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ClockedAudioTrack::class])
class LivePlayerTest {
    init { Remote.tvMode() }
    private val app = RuntimeEnvironment.getApplication()
    private val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dart = Dart(host)
    private val answers = dart.answers
    private val streams = StreamServer()
    private val hits = streams.requests
    private val url = streams.url

    @After
    fun tearDown() {
        TvSideMenu.dismiss()
        streams.close()
    }

    private fun call(args: Any?) = dart.call("privavia/player", "launchLive", args)

    private fun ch(id: Int, path: String, vararg more: Pair<String, Any?>) =
        mapOf("streamId" to id, "name" to "Ch $id", "url" to url + path) + more

    private fun variant(id: Int, quality: String, path: String) =
        mapOf("streamId" to id, "quality" to quality, "url" to if (path.isEmpty()) "" else url + path)

    private fun launch(channels: List<Map<String, Any?>>, vararg args: Pair<String, Any?>): Media3LivePlayerActivity {
        assertNull(call(mapOf("channels" to channels) + args))
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(Media3LivePlayerActivity::class.java, intent).setup().get()
    }

    private fun sent(method: String) = dart.sent(method).map { it!! }
    private fun watched() = sent("onLiveChannelWatched").map { it["streamId"] }
    private fun requested(path: String) = hits.any { it.startsWith("$path ") }
    private fun ready(a: Activity) =
        a.findViewById<PlayerView>(R.id.media3_player_view).player?.playbackState == Player.STATE_READY

    private fun key(a: Activity, code: Int) {
        Remote.press(a, code)
        idle()
    }

    private fun keys(a: Activity, vararg codes: Int) = codes.forEach { key(a, it) }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Back as the viewer presses it: a first press hides the controller when it shows. */
    private fun back(a: Activity) {
        if (a.findViewById<PlayerView>(R.id.media3_player_view).isControllerFullyVisible) key(a, KeyEvent.KEYCODE_BACK)
        key(a, KeyEvent.KEYCODE_BACK)
    }

    private fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        idle()
    }

    private fun shown(a: Activity, text: String): View? =
        Remote.find(a.window.decorView) { it.isShown && (it as? TextView)?.text?.toString() == text }

    /** Clicks the menu row that shows [text]. */
    private fun pick(a: Activity, text: String) {
        var v = shown(a, text)
        while (v != null && !v.isClickable) v = v.parent as? View
        assertTrue("no row \"$text\"", v!!.performClick())
    }

    /** Runs the main looper, with real time for the player's threads, until [done] or a timeout. */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    @Test
    fun liveJobWithTheRemote() {
        answers["requestPastEpg"] = listOf(mapOf("title" to "Noon", "timeLabel" to "12:00", "start" to "2024-05-01:12-00", "durationMin" to 30))
        answers["requestTimeshiftUrl"] = "$url/long.wav"
        val a = launch(
            listOf(
                ch(1, "/1.wav", "isFavorite" to true, "variants" to listOf(variant(1, "FHD", "/1.wav"), variant(11, "SD", "/1-sd.wav"))),
                ch(2, "/2.ts"),
                ch(3, "/3.wav", "logoUrl" to "$url/3.png"),
            ),
            "userAgent" to "UA-Test", "headers" to mapOf("X-Token" to "t1"),
        )
        await { ready(a) }
        assertTrue(hits.any { it.startsWith("/1.wav ") && "User-agent=UA-Test" in it && "X-token=t1" in it })
        assertEquals(mapOf("ok" to true, "code" to null, "isLive" to true), sent("onPlaybackHealth")[0])
        // Channel down reaches the failing channel; the player zaps on to the next one.
        key(a, KeyEvent.KEYCODE_CHANNEL_DOWN)
        await { watched() == listOf(1, 2, 3) && ready(a) }
        assertEquals(false, sent("onPlaybackHealth")[1]["ok"])
        // Page down wraps to the first channel.
        key(a, KeyEvent.KEYCODE_PAGE_DOWN)
        await { watched() == listOf(1, 2, 3, 1) && ready(a) }
        // Down opens the controller and the strip with the current channel's card focused; Left and
        // Right move along the cards, Up goes to the first action button.
        key(a, KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals("01", Remote.focus(a))
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals("02", Remote.focus(a))
        key(a, KeyEvent.KEYCODE_DPAD_LEFT)
        key(a, KeyEvent.KEYCODE_DPAD_UP)
        assertEquals("media3_action_tracks", Remote.focus(a))
        // Quality: Auto and the variants; a pick is reported and played, and focus comes back.
        keys(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(shown(a, "FHD") != null && shown(a, "SD") != null)
        keys(a, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(mapOf("channelStreamId" to 1, "variantStreamId" to 11, "quality" to "SD"), sent("onLiveQualityChosen")[0])
        assertEquals("media3_action_quality", Remote.focus(a))
        keys(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        // Audio and subtitles shows both tabs; Back closes the menu.
        keys(a, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(shown(a, "Sous-titres") != null && shown(a, "Audio") != null)
        key(a, KeyEvent.KEYCODE_BACK)
        assertFalse(TvSideMenu.isOpen())
        // Replay lists the programs from Dart and plays one from the timeshift URL; Back returns to live.
        keys(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("12:00  Noon", Remote.focus(a))
        key(a, KeyEvent.KEYCODE_DPAD_CENTER)
        await { requested("/long.wav") }
        assertEquals(mapOf("streamId" to 1, "start" to "2024-05-01:12-00", "durationMin" to 30), sent("requestTimeshiftUrl")[0])
        val badge = a.findViewById<TextView>(R.id.media3_quality_label)
        await { badge.isShown && badge.text == "REPLAY" }
        val before = hits.size
        back(a)
        await { hits.drop(before).any { it.startsWith("/1-sd.wav ") } }
        assertFalse(a.isFinishing || badge.isShown)
        // More shows Info and Sleep; Back closes it.
        keys(a, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP)
        repeat(4) { key(a, KeyEvent.KEYCODE_DPAD_RIGHT) }
        key(a, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(shown(a, "Info") != null && shown(a, "Veille") != null)
        key(a, KeyEvent.KEYCODE_BACK)
        // Down from the action row goes to the strip, Center on a card zaps to it. Back with the strip
        // open moves focus to the action row, the next Back hides the controller, the next one closes.
        keys(a, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        await { watched().last() == 3 }
        key(a, KeyEvent.KEYCODE_BACK)
        assertEquals("media3_action_tracks", Remote.focus(a))
        key(a, KeyEvent.KEYCODE_BACK)
        assertFalse(a.findViewById<PlayerView>(R.id.media3_player_view).isControllerFullyVisible)
        key(a, KeyEvent.KEYCODE_BACK)
        assertTrue(a.isFinishing)
        assertEquals(
            mapOf("lastChannelStreamId" to 3, "favoriteDiff" to listOf(mapOf("streamId" to 1, "isFavorite" to false))),
            sent("onLivePlayerClosed").single(),
        )
    }

    @Test
    fun launchLiveKeepsOnlyValidEntries() {
        assertEquals("error:INVALID_ARGS", call(listOf(ch(1, "/1.wav"))))
        assertEquals("error:INVALID_ARGS", call(mapOf("channels" to emptyList<Any>())))
        assertEquals("error:INVALID_ARGS", call(mapOf("channels" to listOf(mapOf("name" to "no id", "url" to "u"), ch(2, "").plus("url" to "")))))
        val variants = listOf(variant(4, "HD", ""), variant(5, "SD", "/5.wav"))
        assertNull(call(mapOf("channels" to listOf(ch(1, "/1.wav"), mapOf("streamId" to 2), ch(3, "/3.wav", "variants" to variants)), "initialIndex" to 1)))
        val (bundles, index) = Media3LiveChannelStore.take()!!
        assertEquals(listOf(1, 3), bundles.map { it.getInt("streamId") })
        assertEquals(listOf(5), bundles[1].getParcelableArrayList<android.os.Bundle>("variants")!!.map { it.getInt("streamId") })
        assertEquals(1, index)
    }

    @Test
    fun errorsZapOnUntilTheLimitClosesThePlayer() {
        // Three channels, two failing: two errors stay under the limit of three, and the third plays.
        val a = launch(listOf(ch(1, "/1.ts"), ch(2, "/2.ts"), ch(3, "/3.wav")))
        await { ready(a) }
        assertFalse(a.isFinishing)
        // Two failing channels: the second error reaches the limit of two and closes the player.
        val b = launch(listOf(ch(4, "/4.ts"), ch(5, "/5.ts")))
        await { b.isFinishing }
        assertEquals(5, sent("onLivePlayerClosed").single()["lastChannelStreamId"])
    }

    @Test
    fun zapWrapsAroundAndLoadsOnlyWhereItStops() {
        val a = launch((1..4).map { ch(it, "/$it.wav") })
        await { ready(a) }
        key(a, KeyEvent.KEYCODE_CHANNEL_UP)
        await { watched() == listOf(1, 4) }
        // 4 → 1 → 2, 200 ms apart, within the 250 ms debounce: only channel 2 is loaded.
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN))
        await { watched() == listOf(1, 4, 2) && ready(a) }
    }

    @Test
    fun favouritesToggledBackAreLeftOutOfTheDiff() {
        val a = launch(listOf(ch(1, "/1.wav", "isFavorite" to true), ch(2, "/2.wav")))
        await { ready(a) }
        click(a, R.id.media3_action_favorite)
        key(a, KeyEvent.KEYCODE_CHANNEL_DOWN)
        click(a, R.id.media3_action_favorite)
        click(a, R.id.media3_action_favorite)
        key(a, KeyEvent.KEYCODE_BACK)
        assertEquals(listOf(mapOf("streamId" to 1, "isFavorite" to false)), sent("onLivePlayerClosed").single()["favoriteDiff"])
    }

    @Test
    fun autoQualityStepsDownAndKeepsItsCeiling() {
        assertEquals(listOf(0, 1, 2, 3, 4, 5), listOf("4K", "FHD", "HD 720", "SD", "360p", "").map(LiveAutoQualityCeiling::tierOf))
        val ceiling = LiveAutoQualityCeiling
        ceiling.lower(app, 3)
        ceiling.lower(app, 2)
        assertEquals(3, ceiling.current(app))
        ceiling.raiseOneStep(app)
        ceiling.raiseOneStep(app)
        assertEquals(1, ceiling.current(app))
        ceiling.raiseOneStep(app)
        assertNull(ceiling.current(app))
        // Auto plays the HD variant; with no frame in 6.5 s it steps to the next lighter tier (SD),
        // past the other HD variant. No frame ever shows, so no ceiling is kept.
        val hd = listOf(variant(1, "FHD", "/a.wav"), variant(2, "HD", "/b.wav"), variant(3, "HD", "/c.wav"), variant(4, "SD", "/d.wav"))
        launch(listOf(ch(1, "/b.wav", "variants" to hd)))
        await { requested("/b.wav") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        await { requested("/d.wav") }
        assertFalse(requested("/c.wav"))
        assertNull(ceiling.current(app))
        // A kept ceiling makes Auto start on the first variant within it.
        ceiling.lower(app, 3)
        launch(listOf(ch(5, "/x.wav", "variants" to listOf(variant(5, "FHD", "/x.wav"), variant(6, "SD", "/x-sd.wav")))))
        await { requested("/x-sd.wav") }
        assertFalse(requested("/x.wav"))
    }

    @Test
    fun aReplayAnswerAfterAZapIsIgnored() {
        answers["requestPastEpg"] = listOf(mapOf("title" to "Noon", "start" to "s", "durationMin" to 30), mapOf("title" to "No start"))
        answers["requestTimeshiftUrl"] = "$url/shift.wav"
        val a = launch(listOf(ch(1, "/1.wav"), ch(2, "/2.wav")))
        await { ready(a) }
        click(a, R.id.media3_action_replay)
        assertNull(shown(a, "No start"))
        pick(a, "Noon")
        // The zap comes before Dart's answer, which then is stale.
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN))
        await { watched() == listOf(1, 2) && ready(a) }
        assertEquals(1, sent("requestTimeshiftUrl").size)
        assertFalse(requested("/shift.wav"))
    }

    @Test
    fun aReplacedGenerationOpensNothing() {
        val gate = ConnectionGate("Live")
        val factory = Media3HttpDataSourceFactory("UA", 2_000, 2_000, emptyMap(), gate)
        val old = factory.createDataSource()
        gate.nextGeneration()
        assertThrows(IOException::class.java) { old.open(DataSpec(Uri.parse("$url/old.wav"))) }
        assertTrue(factory.createDataSource().open(DataSpec(Uri.parse("$url/new.wav"))) > 0)
        assertEquals(listOf("/new.wav"), hits.map { it.substringBefore(' ') })
        assertTrue(hits[0].endsWith(", User-agent=UA"))
    }

    @Test
    fun sideMenuBackAndDismissRules() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val log = ArrayList<String>()
        fun open(parent: (() -> Unit)? = null) = TvSideMenu.show(
            a, "Title", "Subtitle", listOf(TvSideMenu.Item("Row", action = { log += "pick" })),
            returnFocus = { log += "dismiss" }, parent = parent,
        )
        open { log += "parent" }
        TvSideMenu.back()
        open()
        TvSideMenu.back()
        open()
        pick(a, "Row")
        open()
        open()
        TvSideMenu.dismissIfOwnedBy(host)
        assertTrue(TvSideMenu.isOpen())
        TvSideMenu.dismissIfOwnedBy(a)
        assertFalse(TvSideMenu.isOpen())
        // Back with a parent runs only the parent; a pick closes first; a new menu closes the open one;
        // the owner's close runs nothing.
        assertEquals(listOf("parent", "dismiss", "dismiss", "pick", "dismiss"), log)
    }

    @Test
    fun tuningMapperBufferFigures() {
        // [start, start after a rebuffer, min, max] in ms: 3 s of cache keeps the floors of 5 and 15 s.
        for ((cacheSecs, ms) in listOf(3 to listOf(800L, 1_500L, 5_000L, 15_000L), 20 to listOf(800L, 10_000L, 20_000L, 25_000L))) {
            val control = Media3TuningMapper.loadControl(TuningProfile(10, cacheSecs, 5, null))
            control.onPrepared(PlayerId.UNSET)
            fun at(bufferedMs: Long, rebuffering: Boolean) = LoadControl.Parameters(
                PlayerId.UNSET, Timeline.EMPTY, MediaPeriodId(Any()), 0, bufferedMs * 1000, 1f, true, rebuffering, C.TIME_UNSET,
            )
            assertEquals(
                listOf(false, true, false, true, true, false),
                listOf(
                    control.shouldStartPlayback(at(ms[0] - 1, false)), control.shouldStartPlayback(at(ms[0], false)),
                    control.shouldStartPlayback(at(ms[1] - 1, true)), control.shouldStartPlayback(at(ms[1], true)),
                    control.shouldContinueLoading(at(ms[2] - 1, false)), control.shouldContinueLoading(at(ms[3], false)),
                ),
            )
        }
    }

    @Test
    fun labelsFallBackAndFormat() {
        Media3Labels.set(mapOf("a" to "Chaîne {n} / {total} {x}", "blank" to " ", "num" to 3))
        assertEquals(listOf("B", "N", "M"), listOf("blank" to "B", "num" to "N", "missing" to "M").map { Media3Labels.get(it.first, it.second) })
        assertEquals("Chaîne 2 /  {x}", Media3Labels.format("a", "", "n" to 2, "total" to null))
        Media3Labels.set(null)
        assertEquals("Channel 2", Media3Labels.format("missing", "Channel {n}", "n" to 2))
        assertEquals("Chaîne {n} / {total} {x}", Media3Labels.format("a", ""))
        Media3Labels.set(emptyMap<String, String>())
    }
}
