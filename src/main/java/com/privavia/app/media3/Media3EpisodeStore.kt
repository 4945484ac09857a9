package com.privavia.app.media3

import android.os.Bundle

/**
 * Carries the episode list and the current index to the VOD player;
 * take() hands them out once and leaves the store empty.
 */
object Media3EpisodeStore {
    private var pendingEpisodes: List<Bundle>? = null
    private var pendingCurrentIndex: Int = 0

    /** Overwrites any list not yet taken. */
    fun put(episodes: List<Bundle>, currentIndex: Int) {
        pendingEpisodes = episodes
        pendingCurrentIndex = currentIndex
    }

    fun take(): Pair<List<Bundle>, Int>? {
        // Null when nothing was put or it was already taken.
        val episodes = pendingEpisodes ?: return null
        val index = pendingCurrentIndex
        pendingEpisodes = null
        pendingCurrentIndex = 0
        return episodes to index
    }
}
