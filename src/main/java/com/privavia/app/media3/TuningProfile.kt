/*
 * Builds a network tuning profile from a loosely typed map, using fixed defaults for entries that
 * are missing or have the wrong type.
 */
package com.privavia.app.media3

/** Network tuning settings, readable from a map with defaults. */
data class TuningProfile(
    val networkTimeoutSec: Int,
    val cacheSecs: Int,
    val reconnectDelayMaxSec: Int,
    val userAgent: String?,
) {
    companion object {
        /**
         * Any Number is accepted and truncated by toInt, so 12.7 gives 12. A missing key or a
         * non-numeric value such as the string "15" gives the default (10, 10, 5). userAgent stays
         * null unless the value is a String.
         */
        fun fromMap(map: Map<String, Any?>): TuningProfile = TuningProfile(
            networkTimeoutSec = (map["networkTimeoutSec"] as? Number)?.toInt() ?: 10,
            cacheSecs = (map["cacheSecs"] as? Number)?.toInt() ?: 10,
            reconnectDelayMaxSec = (map["reconnectDelayMaxSec"] as? Number)?.toInt() ?: 5,
            userAgent = map["userAgent"] as? String,
        )
    }
}
