// Stand-in for kotlinx.serialization's R8-renamed String serializer; [b] is the served descriptor.
package d6

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor

object c0_2 {
    @JvmField
    val b: SerialDescriptor = String.serializer().descriptor
}
