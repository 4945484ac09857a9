// Stand-in for EmojiCompat's font request loader: fetches the emoji font through androidx.core's
// FontsContractCompat; the loaded metadata or the failure goes to the callback.
package emojifont

import android.content.Context
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import support.MetadataStore

class FontMetadataLoader(@JvmField val context: Context, private val request: FontRequest) {
    @JvmField val lock = Any()
    @JvmField var callback: Callback? = null

    fun fetchFont(): FontsContractCompat.FontInfo {
        val result = FontsContractCompat.fetchFonts(context, null, request)
        if (result.statusCode != FontsContractCompat.FontFamilyResult.STATUS_OK) {
            throw RuntimeException("fetchFonts failed (${result.statusCode})")
        }
        return result.fonts.firstOrNull() ?: throw RuntimeException("fetchFonts failed (empty result)")
    }

    /** Drops the callback, so that nothing more is reported. */
    fun cleanUp() {
        synchronized(lock) { callback = null }
    }

    interface Callback {
        fun onLoaded(store: MetadataStore)

        fun onFailed(error: Throwable)
    }
}
