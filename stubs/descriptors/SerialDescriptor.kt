// kotlinx.serialization's SerialDescriptor under its shortened package name.
package descriptors

typealias SerialDescriptor = kotlinx.serialization.descriptors.SerialDescriptor
