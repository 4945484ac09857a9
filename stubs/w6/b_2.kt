// Stand-in for WorkManager's R8-renamed type converters: stored integers and blobs of a workspec row
// back to their types. Blobs are written with java.io streams; an empty blob is an empty value.
package w6

import Z2.G_2
import Z2.I_2
import Z2.i_2
import Z2.z_2
import android.net.NetworkRequest
import android.net.Uri
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream

object b_2 {
    private fun <T> convert(values: List<T>, value: Int): T =
        values.getOrElse(value) { throw IllegalArgumentException("Could not convert $value") }

    @JvmStatic fun N(value: Int): I_2 = convert(I_2.entries, value)

    @JvmStatic fun K(value: Int): Z2.a_2 = convert(Z2.a_2.entries, value)

    @JvmStatic fun M(value: Int): G_2 = convert(G_2.entries, value)

    @JvmStatic fun L(value: Int): z_2 = convert(z_2.entries, value)

    private fun <T> read(bytes: ByteArray, empty: T, block: ObjectInputStream.() -> T): T =
        if (bytes.isEmpty()) empty else ObjectInputStream(ByteArrayInputStream(bytes)).use { it.block() }

    /** Data: a count, then each key and its value. */
    @JvmStatic
    fun v(bytes: ByteArray): i_2 =
        i_2(read(bytes, emptyMap()) { (1..readInt()).associate { readUTF() to readObject() } })

    /** The network request: its capabilities, then its transport types, each a count and ints. */
    @JvmStatic
    fun a0(bytes: ByteArray): NetworkRequest? = read(bytes, null) {
        val builder = NetworkRequest.Builder()
        repeat(readInt()) { builder.addCapability(readInt()) }
        repeat(readInt()) { builder.addTransportType(readInt()) }
        builder.build()
    }

    /** Content URI triggers: a count, then each URI and whether it triggers for descendants. */
    @JvmStatic
    fun k(bytes: ByteArray): Set<Pair<Uri, Boolean>> =
        read(bytes, emptySet()) { (1..readInt()).map { Uri.parse(readUTF()) to readBoolean() }.toSet() }
}
