package app.bridge

// Calls the poller once for every element received from its channel.
suspend fun pollingLoop() {
    // Suspends while the channel is empty and ends only when it is closed. Each element triggers
    // exactly one poll, whatever its value.
    for (ignored in Poller.channel) {
        Poller.poll()
    }
}
