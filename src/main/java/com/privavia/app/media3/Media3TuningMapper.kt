package com.privavia.app.media3

import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.LoadControl

/**
 * Construye el LoadControl de Media3 desde el TuningProfile.
 *
 *   - `playbackMs = min(800 ms, cacheMs)`
 *   - `recoveryMs = max(cacheMs / 2, playbackMs)`
 *   - `minMs = max(cacheMs, recoveryMs, 5 s)`
 *   - `maxMs = max(minMs + 5 s, 15 s)`
 */
object Media3TuningMapper {
    fun loadControl(profile: TuningProfile): LoadControl {
        val cacheMs = profile.cacheSecs * 1_000
        // Example: cacheSecs 3 gives 800, 1500, 5000, 15000 ms; cacheSecs 20 gives 800, 10000,
        // 20000, 25000 ms. playback ≤ recovery ≤ min < max always holds.
        val playbackMs = 800.coerceAtMost(cacheMs)
        val recoveryMs = (cacheMs / 2).coerceAtLeast(playbackMs)
        val minMs = maxOf(cacheMs, recoveryMs, 5_000)
        val maxMs = maxOf(minMs + 5_000, 15_000)
        return DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                minMs,
                maxMs,
                playbackMs,
                recoveryMs,
            )
            .setTargetBufferBytes(25 * 1024 * 1024)
            .setPrioritizeTimeOverSizeThresholds(false)
            .build()
    }
}
