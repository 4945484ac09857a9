// R8-renamed name of kotlinx.serialization's enum descriptor (internal there), as a class Java code
// can name: a thin subtype of the served SerialDescriptor.
package d6

import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor

@OptIn(SealedSerializationApi::class)
interface t_2 : SerialDescriptor
