package com.privavia.app.media3

import android.content.Context

/**
 * Remembered quality ceiling of the live Auto mode, kept across launches. Tiers go from the
 * heaviest (0 = 4K) to the lightest (4 = 360p and below); a label it can't read is 5. A ceiling
 * of N lets Auto start on tier N or lighter.
 */
object LiveAutoQualityCeiling {
    private const val PREFS = "live_auto_quality"
    private const val KEY = "ceilingTier"

    private val tiers = listOf(
        listOf("2160", "4K", "UHD"),
        listOf("1080", "FHD"),
        listOf("720", "HD"),
        listOf("576", "540", "480", "SD"),
        listOf("360", "240", "LOW", "LD"),
    )

    /** Example: "FHD" and "1080p" give 1, "HD 720" gives 2, "" gives 5. */
    fun tierOf(quality: String): Int {
        val q = quality.uppercase()
        val i = tiers.indexOfFirst { marks -> marks.any { q.contains(it) } }
        return if (i < 0) tiers.size else i
    }

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Null while no ceiling is set. */
    fun current(context: Context): Int? =
        prefs(context).getInt(KEY, -1).takeIf { it >= 0 }

    /** Sets the ceiling to [tier] when that is lighter than the current one. */
    fun lower(context: Context, tier: Int) {
        val now = current(context)
        if (now == null || tier > now) prefs(context).edit().putInt(KEY, tier).apply()
    }

    /** One tier heavier; past tier 1 the ceiling is cleared, as tier 0 bounds nothing. */
    fun raiseOneStep(context: Context) {
        val now = current(context) ?: return
        val edit = prefs(context).edit()
        if (now <= 1) edit.remove(KEY) else edit.putInt(KEY, now - 1)
        edit.apply()
    }
}
