// Stand-in for an R8-renamed tracing helper bundled under Glide's package; hands on to androidx.tracing.
package com.bumptech.glide

import androidx.tracing.Trace

object c_2 {
    /** Whether system tracing is on. */
    @JvmStatic
    fun J(): Boolean = Trace.isEnabled()

    /** [name] cut to the 127 characters that a trace section name may have. */
    @JvmStatic
    fun W(name: String): String = if (name.length <= 127) name else name.substring(0, 127)
}
