// kotlinx.serialization's SerializersModule under its shortened package name.
package serializers

typealias SerializersModule = kotlinx.serialization.modules.SerializersModule
