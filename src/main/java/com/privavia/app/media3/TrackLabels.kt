package com.privavia.app.media3

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes

/**
 * Readable labels for the audio and subtitle tracks of a stream.
 *
 * The title is the language name (plus a "[REGION]" suffix), else the track's own label,
 * else the raw language code, else a numbered fallback. The detail joins the content /
 * accessibility tags, the channel layout and the codec with " · ".
 */
object TrackLabels {

    /** A label split into the main line and the chip details. */
    class Label(val title: String, val detail: String?)

    /**
     * ISO 639-1/639-2 → display name. Codes are lowercased before the lookup.
     */
    private val NAMES: Map<String, String> = mapOf(
        "fr" to "Français", "fre" to "Français", "fra" to "Français",
        "en" to "English", "eng" to "English",
        "es" to "Español", "spa" to "Español",
        "de" to "Deutsch", "ger" to "Deutsch", "deu" to "Deutsch",
        "it" to "Italiano", "ita" to "Italiano",
        "pt" to "Português", "por" to "Português",
        "nl" to "Nederlands", "dut" to "Nederlands", "nld" to "Nederlands",
        "ar" to "العربية", "ara" to "العربية",
        "zh" to "中文", "chi" to "中文", "zho" to "中文",
        "ja" to "日本語", "jpn" to "日本語",
        "ko" to "한국어", "kor" to "한국어",
        "ru" to "Русский", "rus" to "Русский",
        "tr" to "Türkçe", "tur" to "Türkçe",
        "pl" to "Polski", "pol" to "Polski",
        "sv" to "Svenska", "swe" to "Svenska",
        "no" to "Norsk", "nor" to "Norsk",
        "da" to "Dansk", "dan" to "Dansk",
        "fi" to "Suomi", "fin" to "Suomi",
        "ro" to "Română", "rum" to "Română", "ron" to "Română",
        "cs" to "Čeština", "cze" to "Čeština", "ces" to "Čeština",
        "hu" to "Magyar", "hun" to "Magyar",
        "el" to "Ελληνικά", "gre" to "Ελληνικά", "ell" to "Ελληνικά",
        "he" to "עברית", "heb" to "עברית",
        "hi" to "हिन्दी", "hin" to "हिन्दी",
        "th" to "ไทย", "tha" to "ไทย",
        "vi" to "Tiếng Việt", "vie" to "Tiếng Việt",
        "id" to "Bahasa Indonesia", "ind" to "Bahasa Indonesia",
        "uk" to "Українська", "ukr" to "Українська",
    )

    // --- audio description / content tags, matched against Format.label ----------

    private fun tagPattern(pattern: String, tag: String, ignoreCase: Boolean = true): Pair<Regex, String> =
        (if (ignoreCase) Regex(pattern, RegexOption.IGNORE_CASE) else Regex(pattern)) to tag

    /**
     * Order matters: tagOf keeps only the first pattern that matches, so a label with both
     * "forced" and "CC" yields "CC". SDH is case-sensitive, so a lowercase "sdh" in a label does
     * not count.
     */
    private val TAGS = listOf(
        tagPattern("director'?s?\\s+commentary", "Director's Commentary"),
        tagPattern("audio\\s+description|descriptive", "Audio Description"),
        tagPattern("\\bSDH\\b", "SDH", ignoreCase = false),
        tagPattern("\\bCC\\b|closed\\s+captions?", "CC"),
        tagPattern("\\bvostfr\\b", "VOSTFR"),
        tagPattern("\\btruefrench\\b", "TrueFrench"),
        tagPattern("\\b(?:VFQ|french\\s+canadian|canadian\\s+french)\\b", "CA"),
        tagPattern("\\b(?:VO|original)\\b(?!\\w)", "Original"),
        tagPattern("\\bforced\\b", "Forced"),
    )

    /**
     * The \b anchors stop "17.1" or "15.1" from reading as channel layouts. The optional ".\d"
     * also accepts "7.1.4" or "5.1.2".
     */
    private val ATMOS = Regex("\\batmos\\b", RegexOption.IGNORE_CASE)
    private val CH71 = Regex("\\b7\\.1(?:\\.\\d)?\\b")
    private val CH51 = Regex("\\b5\\.1(?:\\.\\d)?\\b")

    /**
     * E-AC-3 JOC shares the "E-AC-3" chip; channelsChip reports its Atmos side separately. Other
     * MIME types give no codec chip.
     */
    private fun codecChip(f: Format): String? = when (f.sampleMimeType) {
        MimeTypes.AUDIO_TRUEHD -> "TrueHD"
        MimeTypes.AUDIO_E_AC3_JOC, MimeTypes.AUDIO_E_AC3 -> "E-AC-3"
        MimeTypes.AUDIO_AC3 -> "AC-3"
        MimeTypes.AUDIO_AAC -> "AAC"
        MimeTypes.AUDIO_DTS_HD -> "DTS-HD"
        MimeTypes.AUDIO_DTS -> "DTS"
        MimeTypes.AUDIO_FLAC -> "FLAC"
        MimeTypes.AUDIO_MPEG -> "MP3"
        MimeTypes.AUDIO_OPUS -> "Opus"
        else -> null
    }

    /** Core label: title from the language (or label / fallback), detail from the tags. */
    private fun build(
        format: Format,
        index: Int,
        fallbackPrefix: String, // prefix of the numbered fallback title
        labelTags: List<String>, // joined into the detail line
    ): Label {
        // Splits on '-' or '_': "pt-BR" gives lang "pt" and region "BR". "zh-Hant" gives no region
        // because only two-letter subtags count.
        val raw = format.language?.trim().orEmpty()
        val parts = raw.split('-', '_').filter { it.isNotEmpty() }
        val lang = parts.firstOrNull()?.lowercase().orEmpty()
        val region = parts.getOrNull(1)?.takeIf { it.length == 2 }?.uppercase()
        val name = NAMES[lang]

        // Duplicate tags collapse. An empty tag list gives a null detail, not "".
        val chips = labelTags.distinct().joinToString(" · ").ifBlank { null }

        // A known language wins, and the track's own label is then never shown as the title.
        if (name != null) {
            // Append the region unless it is already one of the tags (ex: "CA").
            val title = if (region != null && region !in labelTags) "$name [$region]" else name
            // "fr-CA" with a "CA" tag from a VFQ label gives "Français" with detail "CA", not
            // "Français [CA]" plus "CA".
            return Label(title, chips)
        }

        // Unknown / absent language.
        val rawUsable = raw.takeIf { it.isNotEmpty() && !it.equals("und", true) }
        val ownLabel = format.label?.trim()?.takeIf { it.isNotEmpty() }
        val title = ownLabel
            ?: rawUsable?.uppercase()
            ?: "$fallbackPrefix ${index + 1}"
        return Label(title, chips)
    }

    private fun channelsChip(f: Format): String? {
        val label = f.label.orEmpty()
        return when {
            // At most one channel chip. Atmos outranks 7.1, which outranks 5.1, whatever
            // channelCount says.
            ATMOS.containsMatchIn(label) || f.sampleMimeType == MimeTypes.AUDIO_E_AC3_JOC -> "Atmos"
            CH71.containsMatchIn(label) || f.channelCount == 8 -> "7.1"
            CH51.containsMatchIn(label) || f.channelCount == 6 -> "5.1"
            else -> null
        }
    }

    /** Audio track: language title, detail chips (tag, channels, codec). */
    fun audio(format: Format, index: Int, fallbackPrefix: String): Label {
        val tags = mutableListOf<String>()
        tagOf(format)?.let { tags += it }
        channelsChip(format)?.let { tags += it }
        codecChip(format)?.let { tags += it }
        return build(format, index, fallbackPrefix, labelTags = tags)
    }

    /** Subtitle track (SDH, forced, …): language title, detail chips. */
    fun text(
        format: Format,
        index: Int,
        fallbackPrefix: String,
        sourceTag: String? = null, // extra chip detail
    ): Label {
        val tags = mutableListOf<String>()
        tagOf(format)?.let { tags += it }
        // Forced selection flag, unless the label marker already said so.
        if (tagOf(format) != "Forced" && (C.SELECTION_FLAG_FORCED and format.selectionFlags) != 0) {
            tags += "Forced"
        }
        sourceTag?.let { tags += it }
        return build(format, index, fallbackPrefix, labelTags = tags)
    }

    /** Content/accessibility tag: Format.label marker first, then Android role flags. */
    private fun tagOf(f: Format): String? {
        // A label pattern match returns early; role flags are consulted only when no pattern
        // matches.
        f.label?.takeIf { it.isNotBlank() }?.let { label ->
            TAGS.firstOrNull { it.first.containsMatchIn(label) }?.let { return it.second }
        }
        val role = f.roleFlags
        return when {
            (role and C.ROLE_FLAG_DESCRIBES_MUSIC_AND_SOUND) != 0 -> "SDH"
            (role and C.ROLE_FLAG_DESCRIBES_VIDEO) != 0 -> "Audio Description"
            else -> null
        }
    }
}
