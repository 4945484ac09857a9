// Stand-in for an R8-renamed font callback (N: the font is ready).
package p6

import android.graphics.Typeface

abstract class l {
    /** Receives the retrieved font. */
    abstract fun N(typeface: Typeface?)
}
