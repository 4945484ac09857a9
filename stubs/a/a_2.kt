// Stand-in for an R8-renamed helper class (a.a_2) of kotlinx.serialization: hands on to the served
// descriptor builder.
package a

import b6.f_2
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor

object a_2 {
    /** A descriptor of [kind] named [serialName] with no elements (kotlinx.serialization). */
    @JvmStatic
    @OptIn(InternalSerializationApi::class, SealedSerializationApi::class)
    fun r(serialName: String, kind: SerialKind, typeParameters: Array<f_2>): f_2 =
        object : f_2, SerialDescriptor by buildSerialDescriptor(serialName, kind, *typeParameters) {}
}
