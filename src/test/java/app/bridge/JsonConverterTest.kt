/*
 * Checks the enum-to-integer converters that JsonConverter returns: each encode/decode pair maps
 * every entry of its enum back to itself, and the Mode pair, wrapped in EnumKeySerializer, writes
 * and reads plain JSON integers.
 */
package app.bridge

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

@Suppress("UNCHECKED_CAST")
class JsonConverterTest {
    @Test
    fun enumKeySerializerWritesTheEnumAsItsIntegerAndReadsItBack() {
        val serializer = EnumKeySerializer("app.bridge.Mode", JsonConverter(7) as (Mode) -> Int, JsonConverter(8) as (Int) -> Mode)
        assertEquals("1", Json.encodeToString(serializer, Mode.VOD))
        assertEquals(Mode.VOD, Json.decodeFromString(serializer, "1"))
        assertEquals(listOf(Mode.VOD, Mode.LIVE), Json.decodeFromString(kotlinx.serialization.builtins.ListSerializer(serializer), "[1,0]"))
    }

    @Test
    fun ordinalKindsRoundTripAndRejectOrdinalsOutOfRange() {
        for ((encode, decode, entries) in listOf(Triple(0, 1, Level.entries), Triple(5, 6, Priority.entries), Triple(7, 8, Mode.entries))) {
            for (value in entries) assertEquals(value, JsonConverter(decode)(JsonConverter(encode)(value)))
            // -1 and entries.size are the nearest integers on either side of the valid range 0
            // until size, so decoding either must throw.
            for (bad in listOf(-1, entries.size)) assertThrows(NoSuchElementException::class.java) { JsonConverter(decode)(bad) }
        }
    }
}
