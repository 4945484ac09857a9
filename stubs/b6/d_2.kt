// Stand-in for kotlinx.serialization's R8-renamed PrimitiveKind table; [g] is the served INT kind.
package b6

import kotlinx.serialization.descriptors.PrimitiveKind

object d_2 {
    @JvmField
    val g: PrimitiveKind = PrimitiveKind.INT
}
