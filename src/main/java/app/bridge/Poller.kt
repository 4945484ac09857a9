package app.bridge

import kotlinx.coroutines.channels.Channel

/** Each element sent to [channel] asks [pollingLoop] for one [poll], which runs [onPoll]. */
object Poller {
    val channel = Channel<Unit>(Channel.UNLIMITED)
    var onPoll: () -> Unit = {}

    fun poll() = onPoll()
}
