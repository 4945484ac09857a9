// Stand-in for an R8-renamed class that merges a font callback (N: the font is ready) with
// kotlinx.serialization's nullable-serializer helper (E).
package p6

import android.graphics.Typeface
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable

abstract class l {
    /** Receives the retrieved font. */
    abstract fun N(typeface: Typeface?)

    companion object {
        /** [serializer], also taking null. */
        @JvmStatic
        fun <T : Any> E(serializer: KSerializer<T>): KSerializer<T?> = serializer.nullable
    }
}
