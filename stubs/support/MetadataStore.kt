// Stand-in for EmojiCompat's metadata repository: the emoji typeface and its metadata.
package support

import android.graphics.Typeface
import java.nio.ByteBuffer

class MetadataStore(@JvmField val typeface: Typeface, @JvmField val metadata: ByteBuffer)
