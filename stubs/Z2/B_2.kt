// Stand-in for WorkManager's R8-renamed Operation.State.FAILURE, holding its cause.
package Z2

class B_2(@JvmField val a: Throwable) : E_2()
