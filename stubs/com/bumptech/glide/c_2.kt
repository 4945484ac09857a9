// Stand-in for an R8-renamed tracing helper bundled under Glide's package.
package com.bumptech.glide

object c_2 {
    /** [name] cut to the 127 characters that a trace section name may have. */
    @JvmStatic
    fun W(name: String): String = if (name.length <= 127) name else name.substring(0, 127)
}
