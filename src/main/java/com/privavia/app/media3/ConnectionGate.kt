package com.privavia.app.media3

/**
 * Numbered generations of one player's connections. Each change of source moves to a new
 * generation; sources made under an older one ([GatedDataSource]) open nothing any more.
 */
class ConnectionGate(val name: String) {
    /** Read from the loader threads, written on the main thread. */
    @Volatile
    var generation: Int = 0
        private set

    fun nextGeneration(): Int = ++generation
}
