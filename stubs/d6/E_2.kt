// Stand-in for kotlinx.serialization's R8-renamed Int serializer; [b] is the served descriptor.
package d6

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor

object E_2 {
    @JvmField
    val b: SerialDescriptor = Int.serializer().descriptor
}
