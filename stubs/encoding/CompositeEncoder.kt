// kotlinx.serialization's CompositeEncoder under its shortened package name.
package encoding

typealias CompositeEncoder = kotlinx.serialization.encoding.CompositeEncoder
