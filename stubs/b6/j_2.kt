// Stand-in for kotlinx.serialization's R8-renamed StructureKind table; [e] is the served OBJECT kind.
package b6

import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind

object j_2 {
    @JvmField
    val e: SerialKind = StructureKind.OBJECT
}
