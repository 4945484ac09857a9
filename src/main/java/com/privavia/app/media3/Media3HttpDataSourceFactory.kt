package com.privavia.app.media3

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultHttpDataSource

/**
 * Fabrica HTTP del reproductor interno. Cada DataSource que crea lleva el User-Agent
 * y los headers extra configurados, y si hay gate queda envuelto en [GatedDataSource]
 * con la generacion actual del gate.
 */
class Media3HttpDataSourceFactory(
    private val userAgent: String? = null,
    private val connectTimeoutMs: Int = 10_000,
    private val readTimeoutMs: Int = 10_000,
    private val extraHeaders: Map<String, String> = emptyMap(),
    private val gate: ConnectionGate? = null
) : DataSource.Factory {

    /**
     * A new library factory per call, so every source gets the current timeouts, agent and
     * headers.
     */
    override fun createDataSource(): DataSource {
        val factory = DefaultHttpDataSource.Factory()
            .setConnectTimeoutMs(connectTimeoutMs)
            .setReadTimeoutMs(readTimeoutMs)
            // Sigue redirecciones entre protocolos y conserva el POST en los 302.
            .setAllowCrossProtocolRedirects(true)
            .setKeepPostFor302Redirects(true)
        // When null, the library's default User-Agent stays in place.
        if (userAgent != null) {
            factory.setUserAgent(userAgent)
        }
        if (extraHeaders.isNotEmpty()) {
            factory.setDefaultRequestProperties(extraHeaders)
        }
        val source: DataSource = factory.createDataSource()
        // The gate's generation is read now, so each source keeps the generation current when it
        // was created.
        return if (gate != null) GatedDataSource(source, gate, gate.generation) else source
    }
}
