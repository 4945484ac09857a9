// Stand-in for WorkManager's R8-renamed Operation.State; [b] is SUCCESS (B_2 is FAILURE).
package Z2

open class E_2 {
    companion object {
        @JvmField
        val b = E_2()
    }
}
