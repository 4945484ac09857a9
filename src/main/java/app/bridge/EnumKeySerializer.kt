/*
 * Writes an enum as a single Int and reads it back, with both directions handled by the functions
 * supplied at construction.
 */
package app.bridge

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializer that stores an enum value as an integer, converting with the given functions.
 */
class EnumKeySerializer<T : Enum<*>>(
    name: String,
    val encodeFn: (T) -> Int,
    val decodeFn: (Int) -> T
) : KSerializer<T> {
    /**
     * The INT kind tells formats to treat the value as a plain number.
     */
    override val descriptor = PrimitiveSerialDescriptor(name, PrimitiveKind.INT)
    override fun serialize(encoder: Encoder, value: T) {
        encoder.encodeInt(encodeFn(value))
    }
    override fun deserialize(decoder: Decoder): T {
        // Any int reaches decodeFn, so decodeFn alone decides what an unknown value does.
        return decodeFn(decoder.decodeInt())
    }
}
