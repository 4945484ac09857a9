/*
 * Declares the write operations that an output format supplies: primitive, string and enum values,
 * null, inline values, and the start of structures and collections, which hand back a
 * CompositeEncoder. Its single default method decides whether a nullable value goes through its
 * serializer or becomes an explicit null.
 */
package encoding

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.modules.SerializersModule

public interface Encoder {
    public fun encodeBoolean(value: Boolean)

    public fun encodeByte(value: Byte)

    public fun encodeShort(value: Short)

    public fun encodeInt(value: Int)

    public fun encodeLong(value: Long)

    public fun encodeFloat(value: Float)

    public fun encodeDouble(value: Double)

    public fun encodeChar(value: Char)

    public fun encodeString(value: String)

    public fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int)

    public fun encodeInline(descriptor: SerialDescriptor): Encoder

    public fun encodeNull()

    /**
     * A serializer whose descriptor is nullable writes null itself and receives the value
     * unchanged. Otherwise a null value becomes encodeNull and any other value is passed on; for
     * example, a non-nullable String serializer with null produces encodeNull.
     */
    public fun <T : Any> encodeNullableSerializableValue(serializer: SerializationStrategy<T>, value: T?) {
        if (serializer.descriptor.isNullable) {
            encodeSerializableValue(serializer as SerializationStrategy<T?>, value)
            return
        }
        if (value == null) encodeNull()
        else {
            encodeSerializableValue(serializer, value)
        }
    }

    public fun <T> encodeSerializableValue(serializer: SerializationStrategy<T>, value: T)

    public fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder

    public fun beginCollection(descriptor: SerialDescriptor, collectionSize: Int): CompositeEncoder
    public val serializersModule: SerializersModule
}
