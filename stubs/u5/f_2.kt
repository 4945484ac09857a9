// Stand-in for an R8-renamed helper class (u5.f_2) of WorkManager.
package u5

object f_2 {
    /** A work spec's generational id: its id and generation. */
    @JvmStatic
    fun r(spec: h3.o_2): Any = Pair(spec.a, spec.t)
}
