// Stand-in for an R8-renamed helper (j0.b_2) of androidx.media: the message of a caught exception.
package j0

object b_2 {
    @JvmStatic
    fun l(e: Throwable): String? = e.message
}
