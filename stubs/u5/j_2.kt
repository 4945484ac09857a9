// Stand-in for an R8-renamed kotlin.coroutines holder: the served EmptyCoroutineContext.
package u5

import kotlin.coroutines.EmptyCoroutineContext

object j_2 {
    @JvmField
    val a = EmptyCoroutineContext
}
