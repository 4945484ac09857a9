// R8-renamed name of kotlinx.serialization's SerialDescriptor, as a class Java code can name: a thin
// subtype of the served type.
package b6

import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor

@OptIn(SealedSerializationApi::class)
interface f_2 : SerialDescriptor
