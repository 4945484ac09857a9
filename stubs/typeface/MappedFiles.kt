// Stand-in for TypefaceCompat's file helper; hands on to androidx.core's TypefaceCompatUtil.
package typeface

import android.content.Context
import android.net.Uri
import androidx.core.graphics.TypefaceCompatUtil
import java.nio.ByteBuffer

object MappedFiles {
    /** The file at [uri] mapped into memory, or null if it cannot be opened. */
    @JvmStatic
    fun mapFile(context: Context, uri: Uri): ByteBuffer? = TypefaceCompatUtil.mmap(context, null, uri)
}
