// The streams' server on this machine (127.0.0.1): any path ending in .wav serves a generated
// 10-second PCM WAV, which ExoPlayer plays without a MediaCodec; other paths answer 404.
package example

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList

/**
 * onRequest receives the same string stored in requests, and it is called inside the handler
 * before the response is sent.
 */
class StreamServer(private val onRequest: (String) -> Unit = {}) : AutoCloseable {
    /** Each request as "PATH Header=value, ...", in the order they came. */
    val requests = CopyOnWriteArrayList<String>()
    // Port 0 lets the system choose a free port; the backlog of 0 takes the system default.
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url: String

    init {
        val wav = wav()
        // The single "/" context receives every path.
        http.createContext("/") { exchange ->
            val headers = exchange.requestHeaders.entries.filter { it.key != "Host" && it.key != "Connection" }
                .sortedBy { it.key }.joinToString(", ") { "${it.key}=${it.value.joinToString()}" }
            // Host and Connection are dropped and the other headers are sorted by name, e.g.
            // "/a.wav Range=bytes=100-".
            val request = "${exchange.requestURI.path} $headers"
            requests += request
            onRequest(request)
            if (!exchange.requestURI.path.endsWith(".wav")) {
                // A length of -1 sends no body.
                exchange.sendResponseHeaders(404, -1)
            } else {
                // Only the range start is read: "bytes=100-" gives 100, and a missing or
                // unparsable header gives 0. The rest of the file is always sent.
                val from = exchange.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.substringBefore('-')
                    ?.toIntOrNull() ?: 0
                exchange.responseHeaders.add("Content-Type", "audio/wav")
                exchange.responseHeaders.add("Accept-Ranges", "bytes")
                if (from > 0) exchange.responseHeaders.add("Content-Range", "bytes $from-${wav.size - 1}/${wav.size}")
                exchange.sendResponseHeaders(if (from > 0) 206 else 200, (wav.size - from).toLong())
                // Write errors are swallowed, e.g. when the player closes the connection early.
                runCatching { exchange.responseBody.use { it.write(wav, from, wav.size - from) } }
            }
            exchange.close()
        }
        http.start()
        // Read after start, so the address carries the chosen port.
        url = "http://127.0.0.1:${http.address.port}"
    }

    override fun close() = http.stop(0)

    private fun wav(): ByteArray {
        val rate = 8000
        val samples = rate * 10
        // 8000 samples a second for 10 seconds: 80000 mono 16-bit samples, giving 44 + 160000
        // bytes.
        val buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        buffer.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray())
        // The fmt chunk: size 16, PCM, 1 channel, 8000 Hz, 16000 bytes a second, 2-byte frames, 16
        // bits.
        buffer.putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
        buffer.put("data".toByteArray()).putInt(samples * 2)
        // A 440 Hz sine at amplitude 8000.
        for (i in 0 until samples) buffer.putShort((Math.sin(i * 2 * Math.PI * 440 / rate) * 8000).toInt().toShort())
        return buffer.array()
    }
}
