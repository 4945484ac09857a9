// Stand-in for TypefaceCompat's implementation object; hands on to androidx.core's TypefaceCompat.
package typeface

import android.content.Context
import android.graphics.Typeface
import androidx.core.graphics.TypefaceCompat
import androidx.core.provider.FontsContractCompat.FontInfo

object TypefaceFactory {
    val impl get() = this

    fun createFromFontInfo(context: Context, fonts: Array<FontInfo>, style: Int): Typeface? =
        TypefaceCompat.createFromFontInfo(context, null, fonts, style)
}
