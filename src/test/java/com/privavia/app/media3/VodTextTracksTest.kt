/*
 * Tests the helpers behind the audio and subtitle menus. SubtitleShift shifts cue timings in SRT,
 * VTT and ASS text, formats offset labels, and saves offsets per track id in the context.
 * TrackLabels turns a media3 Format into a title and a detail line. Each expected string is traced
 * below from the Format or the input text.
 */
package com.privavia.app.media3

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** What the VOD player's audio and subtitle menus rest on: subtitle sync and track labels. */
@RunWith(RobolectricTestRunner::class)
class VodTextTracksTest {
    @Test
    fun subtitleShiftMovesSrtVttAndAssCuesAndRemembersOffsetsPerTrack() {
        // The cue moves by 1500 ms, from 1.000 to 2.500 s and from 2.500 to 4.000 s. The index
        // line and a timestamp outside an arrow line stay as they are.
        val srt = "7\n00:00:01,000 --> 00:00:02,500\n12:34:56,789 stays\n"
        assertEquals("7\n00:00:02,500 --> 00:00:04,000\n12:34:56,789 stays\n", SubtitleShift.shift(srt, "srt", 1500))
        // In short VTT form, 1.500 − 2000 ms would be negative, so it clamps to 0. It is written
        // back in full hh:mm:ss form, and 1:03.000 becomes 1:01.000.
        assertEquals("00:00:00.000 --> 00:01:01.000", SubtitleShift.shift("00:01.500 --> 01:03.000", "vtt", -2000))
        // ASS times use centiseconds. Here 1.00 − 2 s clamps to 0:00:00.00 and 3.50 − 2 s becomes
        // 1.50. The commas inside the dialogue text are left alone.
        assertEquals(
            "Dialogue: 0,0:00:00.00,0:00:01.50,Default,,0,0,0,,Hi, there",
            SubtitleShift.shift("Dialogue: 0,0:00:01.00,0:00:03.50,Default,,0,0,0,,Hi, there", "ass", -2000),
        )
        // A negative offset uses the minus sign "−". The second argument is the decimal separator.
        // Whole seconds lose their fraction, and 250 ms becomes 0.25.
        assertEquals(listOf("−1,5 s", "+2 s", "+0.25 s"), listOf(
            SubtitleShift.label(-1500, ","), SubtitleShift.label(2000, "."), SubtitleShift.label(250, "."),
        ))
        val context = RuntimeEnvironment.getApplication()
        SubtitleShift.saveOffset(context, 1, 750)
        SubtitleShift.saveOffset(context, 2, -500)
        // Saving 0 for track 2 replaces its −500, so it reads back as 0.
        SubtitleShift.saveOffset(context, 2, 0)
        // An offset for a null track id is not kept, and reading a null id gives 0.
        SubtitleShift.saveOffset(context, null, 900)
        assertEquals(listOf(750L, 0L, 0L), listOf(1, 2, null).map { SubtitleShift.savedOffset(context, it) })
    }

    @Test
    fun trackLabelsNameTheLanguageAndChipTheDetails() {
        // Builds a Format from only the fields the labels use. Format.NO_VALUE means no channel
        // count is known.
        fun f(lang: String?, label: String? = null, mime: String? = null, channels: Int = Format.NO_VALUE, flags: Int = 0, roles: Int = 0) =
            Format.Builder().setLanguage(lang).setLabel(label).setSampleMimeType(mime).setChannelCount(channels)
                .setSelectionFlags(flags).setRoleFlags(roles).build()
        fun show(l: TrackLabels.Label) = "${l.title} | ${l.detail}"
        // The region is shown in brackets in the title, and with nothing else to add the detail is
        // null.
        assertEquals("Português [BR] | null", show(TrackLabels.audio(f("pt-BR"), 0, "Audio")))
        // The test expects fr-CA with 6 channels and AC-3 to read as "CA · 5.1 · AC-3". The custom
        // label "VFQ" is not shown.
        assertEquals("Français | CA · 5.1 · AC-3", show(TrackLabels.audio(f("fr-CA", "VFQ", MimeTypes.AUDIO_AC3, 6), 0, "Audio")))
        // E-AC-3 JOC gives an "Atmos" chip, and the "7.1" in the label is ignored.
        assertEquals("English | Atmos · E-AC-3", show(TrackLabels.audio(f("en", "Main 7.1", MimeTypes.AUDIO_E_AC3_JOC), 0, "Audio")))
        // "und" has no language name, so the title falls back to the prefix and index + 1.
        assertEquals("Audio 2 | null", show(TrackLabels.audio(f("und"), 1, "Audio")))
        // An unknown code is upper-cased. The music-and-sound role gives "SDH".
        assertEquals("XX | SDH", show(TrackLabels.text(f("xx", roles = C.ROLE_FLAG_DESCRIBES_MUSIC_AND_SOUND), 0, "Sub")))
        // "CC" in the label becomes a chip, and the extra argument is added as the last chip.
        assertEquals("English | CC · En ligne", show(TrackLabels.text(f("en", "forced CC"), 0, "Sub", "En ligne")))
        assertEquals("Deutsch | Forced", show(TrackLabels.text(f("de", flags = C.SELECTION_FLAG_FORCED), 0, "Sub")))
    }
}
