package com.privavia.app.media3

import android.content.Context

import java.io.File
import java.util.Locale

import kotlin.math.abs

/**
 * Subtitle delay/sync: shifts the timestamps of text subtitles (SRT / WebVTT / SSA / ASS) by the
 * wanted offset and hands out a temp file of the shifted subtitle. Offsets are remembered per track.
 */
object SubtitleShift {
    private const val PREFS = "privavia_subtitle_sync"

    /** Selectable offsets in milliseconds; negative values move cues earlier. */
    val OFFSETS_MS = longArrayOf(
        -10_000, -5_000, -3_000, -2_000, -1_500, -1_000, -750, -500, -250,
        0,
        250, 500, 750, 1_000, 1_500, 2_000, 3_000, 5_000, 10_000,
    )

    fun saveOffset(context: Context, trackId: Int?, ms: Long) {
        if (trackId == null) return
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().apply {
            // Zero is removed rather than stored, so "no entry" and "offset 0" read the same in
            // savedOffset.
            if (ms == 0L) remove("offset.$trackId") else putLong("offset.$trackId", ms)
        }.apply()
    }

    /** Previously-chosen offset for this exact track, or 0. */
    fun savedOffset(context: Context, trackId: Int?): Long {
        if (trackId == null) return 0
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong("offset.$trackId", 0L)
    }

    /** Display label, with [decimalSep] as decimal separator: -1500 → "−1.5 s", 2000 → "+2 s", 0 → "0 s". */
    fun label(ms: Long, decimalSep: String): String {
        val sign = if (ms > 0) "+" else if (ms < 0) "−" else ""
        val absMs = abs(ms)
        val whole = absMs / 1000
        val frac = absMs % 1000
        // The fraction is padded to three digits, then trailing zeros are dropped: 1500 gives
        // "500", then "5", then "1.5"; 250 gives "0.25"; 50 gives "050", then "05", then "0.05".
        val num = if (frac == 0L) "$whole" else "$whole${decimalSep}${String.format(Locale.ROOT, "%03d", frac).trimEnd('0')}"
        return "$sign$num s"
    }

    /**
     * Path of a subtitle file with its timestamps shifted by [offsetMs].
     *
     * The temp file is keyed by (track, offset): every call re-shifts the ORIGINAL file, never an
     * already-shifted copy, so offsets don't compound. Returns [originalPath] untouched when the
     * offset is 0 or anything fails.
     */
    fun fileFor(context: Context, originalPath: String, trackId: Int?, offsetMs: Long): String {
        if (offsetMs == 0L) return originalPath
        return runCatching {
            val src = File(originalPath)
            // A path without a dot is treated as SRT. The extension is lower-cased so ".VTT" still
            // matches "vtt" in shift.
            val ext = originalPath.substringAfterLast('.', "srt").lowercase(Locale.ROOT)
            val shifted = shift(src.readText(Charsets.UTF_8), ext, offsetMs)
            val dir = File(context.cacheDir, "subtitle_sync").apply { mkdirs() }
            val trackKey = trackId ?: src.nameWithoutExtension
            // One offset per track at a time: purge stale copies before writing this one.
            dir.listFiles()?.filter { it.name.startsWith("${trackKey}_") }?.forEach { it.delete() }
            // Offset in the NAME keeps copies for different offsets apart on disk.
            val out = File(dir, "${trackKey}_${offsetMs}.$ext")
            out.writeText(shifted, Charsets.UTF_8)
            out.absolutePath
        }.getOrDefault(originalPath)
    }

    // SRT / WebVTT share the same arrow line: 00:01:02,345 --> 00:01:04,567 (VTT also allows "."
    // as the ms separator and an optional hours field). ASS is shifted separately below.
    private val CUE_TIME = Regex("""(?:(\d{1,2}):)?(\d{1,2}):(\d{2})[,.](\d{3})""")
    /**
     * Only Dialogue lines at the start of a line match. Group 1 keeps the first field and its
     * comma, and the times use two-digit centiseconds.
     */
    private val ASS_DIALOGUE = Regex("""^(Dialogue:\s*[^,]*,)(\d+):(\d{2}):(\d{2})\.(\d{2}),(\d+):(\d{2}):(\d{2})\.(\d{2}),""")

    fun shift(text: String, ext: String, offsetMs: Long): String {
        if (offsetMs == 0L) return text
        return when (ext) {
            "ass", "ssa" -> text.lineSequence().joinToString("\n") { shiftAssLine(offsetMs, it) }
            else -> text.lineSequence().joinToString("\n") { shiftCueLine(offsetMs, ext, it) }
        }
    }

    fun shiftCueLine(offsetMs: Long, ext: String, line: String): String {
        // Cue numbers and text lines have no arrow, so digits in them that look like times stay
        // untouched.
        if (!line.contains("-->")) return line
        return CUE_TIME.replace(line) { m -> shiftCueMatch(offsetMs, ext, m) }
    }

    fun shiftCueMatch(offsetMs: Long, ext: String, m: MatchResult): String {
        // The hours field is optional on input but always written: "01:02.345" comes out as
        // "00:01:02.345" plus the offset.
        val h = (m.groupValues[1].toLongOrNull() ?: 0L) * 3_600_000
        val mi = m.groupValues[2].toLong() * 60_000
        val s = m.groupValues[3].toLong() * 1_000
        val ms = m.groupValues[4].toLong()
        // VTT keeps the dot; SRT uses the comma.
        return formatCue(h + mi + s + ms + offsetMs, sep = if (ext == "vtt") '.' else ',')
    }

    /** ASS dialogue lines carry their own timestamps (H:MM:SS.cc). */
    fun shiftAssLine(offsetMs: Long, line: String): String {
        val m = ASS_DIALOGUE.find(line) ?: return line
        val start = assMs(m.groupValues[2], m.groupValues[3], m.groupValues[4], m.groupValues[5]) + offsetMs
        val end = assMs(m.groupValues[6], m.groupValues[7], m.groupValues[8], m.groupValues[9]) + offsetMs
        // Everything after the end-time comma, such as style, name and text, is copied unchanged.
        return m.groupValues[1] + formatAss(start) + "," + formatAss(end) + "," + line.substring(m.range.last + 1)
    }

    /**
     * Centiseconds are multiplied by 10: "0:01:02.34" gives 62,340 ms.
     */
    private fun assMs(h: String, mi: String, s: String, cs: String): Long =
        h.toLong() * 3_600_000L + mi.toLong() * 60_000L + s.toLong() * 1_000L + cs.toLong() * 10L

    private fun formatAss(ms: Long): String {
        // Times shifted before zero are clamped to 0, so a cue at 1 s with −2,000 ms starts at
        // 0:00:00.00. The last millisecond digit is dropped: 62,345 gives ".34".
        val t = ms.coerceAtLeast(0)
        val h = t / 3_600_000
        val mi = (t / 60_000) % 60
        val s = (t / 1_000) % 60
        val cs = (t % 1_000) / 10
        return String.format(Locale.ROOT, "%d:%02d:%02d.%02d", h, mi, s, cs)
    }

    private fun formatCue(ms: Long, sep: Char): String {
        val t = ms.coerceAtLeast(0)
        val h = t / 3_600_000
        val mi = (t / 60_000) % 60
        val s = (t / 1_000) % 60
        val millis = t % 1_000
        return String.format(Locale.ROOT, "%02d:%02d:%02d%c%03d", h, mi, s, sep, millis)
    }
}
