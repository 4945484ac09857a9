// kotlinx.serialization's SerializationStrategy under its shortened package name.
package serialization

typealias SerializationStrategy<T> = kotlinx.serialization.SerializationStrategy<T>
