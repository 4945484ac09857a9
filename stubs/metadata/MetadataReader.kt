// Stand-in for EmojiCompat's metadata reader: the emoji metadata of an OpenType font, which is the
// 'Emji' entry of its 'meta' table.
package metadata

import java.io.IOException
import java.nio.ByteBuffer

object MetadataReader {
    @JvmStatic
    fun read(font: ByteBuffer): ByteBuffer {
        val b = font.duplicate()
        for (t in 0 until (b.getShort(4).toInt() and 0xffff)) {
            if (b.getInt(12 + 16 * t) != 0x6d657461) continue // 'meta'
            val meta = b.getInt(12 + 16 * t + 8)
            for (m in 0 until b.getInt(meta + 12)) {
                val map = meta + 16 + 12 * m
                if (b.getInt(map) != 0x456d6a69) continue // 'Emji'
                val start = meta + b.getInt(map + 4)
                b.limit(start + b.getInt(map + 8))
                b.position(start)
                return b.slice()
            }
        }
        throw IOException("Cannot read metadata.")
    }
}
