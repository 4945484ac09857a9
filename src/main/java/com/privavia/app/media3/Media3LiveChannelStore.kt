package com.privavia.app.media3

import android.os.Bundle

/**
 * Lleva la lista de canales y el indice inicial hasta el reproductor interno;
 * take() los entrega una sola vez y deja el store vacio.
 */
object Media3LiveChannelStore {
    private var pendingChannels: ArrayList<Bundle>? = null
    private var pendingInitialIndex: Int = 0

    /**
     * Overwrites any list not yet taken.
     */
    fun put(channels: ArrayList<Bundle>, pendingInitialIndex: Int) {
        pendingChannels = channels
        this.pendingInitialIndex = pendingInitialIndex
    }

    fun take(): Pair<ArrayList<Bundle>, Int>? {
        // Null when nothing was put or it was already taken.
        val channels = pendingChannels ?: return null
        val index = pendingInitialIndex
        pendingChannels = null
        pendingInitialIndex = 0
        return channels to index
    }
}
