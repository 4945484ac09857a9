// Stand-in for an R8-renamed kotlin.io file helper (B5.l): hands on to the standard library.
package B5

import java.io.File

object l {
    /** The file's name without its extension. */
    @JvmStatic
    fun c0(file: File): String = file.nameWithoutExtension
}
