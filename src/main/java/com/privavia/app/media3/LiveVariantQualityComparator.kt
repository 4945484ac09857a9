package com.privavia.app.media3

import java.util.Comparator

class LiveVariantQualityComparator<T> : Comparator<Media3LivePlayerActivity.LiveVariant> {
    /* Orden ascendente por el tier de calidad que da LiveAutoQualityCeiling. */
    override fun compare(a: Media3LivePlayerActivity.LiveVariant, b: Media3LivePlayerActivity.LiveVariant): Int {
        // Equal tiers give 0, so a stable sort keeps their original order.
        return compareValues(
            LiveAutoQualityCeiling.tierOf(a.quality),
            LiveAutoQualityCeiling.tierOf(b.quality)
        )
    }
}
