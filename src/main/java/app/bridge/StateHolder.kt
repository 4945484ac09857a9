package app.bridge

/** Retry settings that [JsonConverter] kinds 2 and 3 read. */
class StateHolder(val state: State) {
    class State(val retries: Int, val timeout: Long)
}
