package com.privavia.app.media3

import java.util.HashMap

/**
 * Etiquetas de la UI nativa del reproductor. Si el valor falta o esta en
 * blanco se usa el texto de respaldo.
 */
object Media3Labels {
    /*
     * Volatil para que el lector vea siempre el mapa completo
     * (nunca uno a medio poblar).
     */
    @Volatile
    private var labels: Map<String, String> = emptyMap()

    /*
     * Variante con parametros para las etiquetas que traen {argumentos}: cada
     * {nombre} pedido se sustituye por su valor (vacio si es null); cualquier
     * otro token queda tal cual.
     */
    fun format(key: String, fallback: String, vararg args: Pair<String, Any?>): String {
        var text = get(key, fallback)
        for ((name, value) in args) {
            // Applied in args order, so a value containing "{other}" can be replaced by a later
            // argument.
            text = text.replace("{$name}", value?.toString() ?: "")
        }
        return text
    }

    fun get(key: String, fallback: String): String {
        val found = labels[key]
        return if (found.isNullOrBlank()) fallback else found
    }

    fun set(map: Map<*, *>?) {
        // A null map keeps the current labels instead of clearing them.
        if (map == null) {
            return
        }
        val next = HashMap<String, String>(map.size)
        for ((key, value) in map) {
            // Entries whose key or value is not a String are skipped, not converted.
            val k = key as? String ?: continue
            val v = value as? String ?: continue
            next[k] = v
        }
        // One reference swap: readers see either the old map or the complete new one.
        labels = next
    }
}
